/*
 * Turns touches on an ImageView into tap reports. The constructor installs this object as the
 * view's touch listener, and each event goes to a GestureDetector. A confirmed single tap is
 * passed to the listener if one is set.
 */
package com.evlalin.user.util.imgbrowser;

import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

/**
 * Reports single taps on an ImageView, with the tap's place as a fraction of the view's size.
 */
public class PhotoViewAttacher implements View.OnTouchListener {

    private final ImageView mImageView;
    private final GestureDetector mGestureDetector;
    private OnPhotoTapListener mPhotoTapListener;

    public PhotoViewAttacher(ImageView imageView) {
        mImageView = imageView;
        mGestureDetector = new GestureDetector(imageView.getContext(), new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                // Claiming the down event keeps the rest of the gesture coming to this listener.
                // Without it, no tap is seen.
                return true;
            }

            @Override
            public boolean onSingleTapConfirmed(MotionEvent e) {
                if (mPhotoTapListener != null) {
                    // Gives the tap as a fraction of the view's size: a tap at x 150 on a 600 px
                    // wide view gives 0.25. Math.max avoids dividing by zero before layout.
                    mPhotoTapListener.onPhotoTap(mImageView, e.getX() / Math.max(mImageView.getWidth(), 1),
                            e.getY() / Math.max(mImageView.getHeight(), 1));
                }
                return true;
            }
        });
        // Replaces any touch listener set on the view earlier.
        imageView.setOnTouchListener(this);
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        return mGestureDetector.onTouchEvent(event);
    }

    public void setOnPhotoTapListener(OnPhotoTapListener listener) {
        mPhotoTapListener = listener;
    }

    public interface OnPhotoTapListener {
        void onPhotoTap(View view, float x, float y);
    }
}
