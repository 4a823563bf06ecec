/*
 * Holds one bitmap's grey copy. PutImg fills the buffer and the size, and the getters return them;
 * until then they give null and zero.
 */
package com.evlalin.user.util.facefr;

import android.graphics.Bitmap;
import android.graphics.Color;

/**
 * Turns a bitmap into one grey byte per pixel, row by row, for the face library.
 */
public class GrayBmpUtil {

    private byte[] mGray;
    private int mWidth;
    private int mHeight;

    public void PutImg(Bitmap bmp) {
        mWidth = bmp.getWidth();
        mHeight = bmp.getHeight();
        int[] pixels = new int[mWidth * mHeight];
        bmp.getPixels(pixels, 0, mWidth, 0, 0, mWidth, mHeight);
        mGray = new byte[pixels.length];
        for (int i = 0; i < pixels.length; i++) {
            int c = pixels[i];
            // Weighted luma out of 1000, with alpha ignored. Pure red gives 255*299/1000 = 76.
            // Values above 127 read as negative when taken as signed bytes.
            mGray[i] = (byte) ((Color.red(c) * 299 + Color.green(c) * 587 + Color.blue(c) * 114) / 1000);
        }
    }

    public byte[] getGrayImg() {
        return mGray;
    }

    public int getGrayWidth() {
        return mWidth;
    }

    public int getGrayHeight() {
        return mHeight;
    }
}
