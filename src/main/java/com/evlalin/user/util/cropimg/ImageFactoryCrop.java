/*
 * Loads a picture, scaled down to near 480 x 800, into the crop ImageView and returns its largest
 * centred square.
 */
package com.evlalin.user.util.cropimg;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.ImageView;

import com.evlalin.user.R;

/**
 * Shows the picture in the crop view and cuts out its centre square.
 */
public class ImageFactoryCrop {

    private final ImageView mImage;
    private Bitmap mBitmap;

    public ImageFactoryCrop(Context context, View contentRootView) {
        mImage = (ImageView) contentRootView.findViewById(R.id.imagefactory_crop_image);
    }

    public void init(String path) {
        // The scaled-down copy is what gets cropped, so the result is never larger than the
        // decoded picture. A null bitmap leaves cropAndSave returning null.
        mBitmap = FileUtils.getSmallBitmap(path);
        mImage.setImageBitmap(mBitmap);
    }

    public Bitmap cropAndSave() {
        if (mBitmap == null) {
            return null;
        }
        int size = Math.min(mBitmap.getWidth(), mBitmap.getHeight());
        // For example, a 480 x 800 bitmap gives size 480 and a crop origin of (0, 160).
        return Bitmap.createBitmap(mBitmap, (mBitmap.getWidth() - size) / 2, (mBitmap.getHeight() - size) / 2, size, size);
    }
}
