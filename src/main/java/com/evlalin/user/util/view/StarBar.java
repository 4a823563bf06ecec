/*
 * Wraps RatingBar with five stars and simpler setters: touch turns editing on by clearing
 * indicator mode, the mark steps by whole stars or tenths, and rating changes go to a one-method
 * listener.
 */
package com.evlalin.user.util.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RatingBar;

/**
 * Five stars showing a mark; with setIsTouch(true) the user sets the mark.
 */
public class StarBar extends RatingBar {

    public StarBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        setNumStars(5);
    }

    public void setIsTouch(boolean touch) {
        setIsIndicator(!touch);
    }

    public void setIntegerMark(boolean integerMark) {
        setStepSize(integerMark ? 1f : 0.1f);
    }

    public void setStarMark(float mark) {
        setRating(mark);
    }

    public void setOnStarChangeListener(final OnStarChangeListener listener) {
        setOnRatingBarChangeListener(new OnRatingBarChangeListener() {
            @Override
            public void onRatingChanged(RatingBar ratingBar, float rating, boolean fromUser) {
                // Every rating this callback receives is passed on, and fromUser is dropped.
                listener.onStarChange(rating);
            }
        });
    }

    public interface OnStarChangeListener {
        void onStarChange(float mark);
    }
}
