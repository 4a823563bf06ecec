package com.evlalin.user.personal.certify;

import android.graphics.Bitmap;

/**
 * A captured ID card frame with the clarity score the face library gave it.
 */
public class BitmapInfo {
    private int score;
    private Bitmap bitmap;

    public BitmapInfo(int score, Bitmap bitmap) {
        this.score = score;
        this.bitmap = bitmap;
    }

    public int getScore() {
        return score;
    }

    public Bitmap getBitmap() {
        return bitmap;
    }

    public void setBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
    }
}
