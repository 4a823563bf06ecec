package com.evlalin.user.util.facefr;

import android.graphics.Bitmap;

/**
 * Scales a bitmap to a given width or height, keeping its aspect ratio.
 */
public class MiniBitmap {

    public static Bitmap resizeBitmap(Bitmap bmp, int width) {
        int height = Math.max(1, bmp.getHeight() * width / bmp.getWidth());
        return Bitmap.createScaledBitmap(bmp, width, height, true);
    }

    public static Bitmap resizeBitmapY(Bitmap bmp, int height) {
        int width = Math.max(1, bmp.getWidth() * height / bmp.getHeight());
        return Bitmap.createScaledBitmap(bmp, width, height, true);
    }
}
