/*
 * Runs an endless top-to-bottom slide on one view. startAnimation begins it and stopAnimation
 * removes it.
 */
package com.evlalin.user.util.facefr;

import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;

/**
 * Moves the scan line from the top to the bottom of its parent, over and over.
 */
public class ScanLineAnimation {

    private final View mLine;
    private final long mDuration;

    public ScanLineAnimation(View line, long duration) {
        mLine = line;
        mDuration = duration;
    }

    public void startAnimation() {
        // Y runs from 0 to 0.9 of the parent's height, for example 450 px in a 500 px parent. Each
        // repeat restarts at the top.
        TranslateAnimation anim = new TranslateAnimation(
                Animation.RELATIVE_TO_PARENT, 0, Animation.RELATIVE_TO_PARENT, 0,
                Animation.RELATIVE_TO_PARENT, 0, Animation.RELATIVE_TO_PARENT, 0.9f);
        anim.setDuration(mDuration);
        anim.setRepeatCount(Animation.INFINITE);
        mLine.startAnimation(anim);
    }

    public void stopAnimation() {
        // Clearing the animation returns the line to its laid-out place.
        mLine.clearAnimation();
    }
}
