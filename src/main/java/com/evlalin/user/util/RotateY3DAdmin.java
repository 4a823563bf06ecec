/*
 * Spins a view one full turn about a vertical axis through a fixed pivot, using a Camera for
 * perspective.
 */
package com.evlalin.user.util;

import android.graphics.Camera;
import android.graphics.Matrix;
import android.view.animation.Animation;
import android.view.animation.Transformation;

/**
 * One full turn of a view around the vertical axis through (centerX, centerY), seen in 3D.
 */
public class RotateY3DAdmin extends Animation {

    private final float mCenterX;
    private final float mCenterY;
    private Camera mCamera;

    public RotateY3DAdmin(float centerX, float centerY) {
        mCenterX = centerX;
        mCenterY = centerY;
    }

    @Override
    public void initialize(int width, int height, int parentWidth, int parentHeight) {
        super.initialize(width, height, parentWidth, parentHeight);
        // applyTransformation uses this Camera, so the animation must be initialised before it
        // runs.
        mCamera = new Camera();
    }

    @Override
    protected void applyTransformation(float interpolatedTime, Transformation t) {
        Matrix matrix = t.getMatrix();
        mCamera.save();
        // The angle grows with interpolated time: 0.25 gives 90 degrees, which is edge-on, and 1
        // gives 360.
        mCamera.rotateY(360 * interpolatedTime);
        mCamera.getMatrix(matrix);
        mCamera.restore();
        // Moving the pivot to the origin before rotating, and back after, makes the turn happen
        // about (centerX, centerY) instead of the top-left corner.
        matrix.preTranslate(-mCenterX, -mCenterY);
        matrix.postTranslate(mCenterX, mCenterY);
    }
}
