/*
 * Writes a bitmap as a new JPEG at quality 90 in the app's files folder and reports where it went.
 */
package com.evlalin.user.util.cropimg;

import android.graphics.Bitmap;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class PhotoUtils {

    /**
     * Saves the bitmap as a JPEG in FileUtils.SDPATH_FILE; returns its path, or null when it
     * could not be written.
     */
    public static String savePhotoToSDCard(Bitmap bitmap) {
        if (bitmap == null) {
            return null;
        }
        File dir = new File(FileUtils.SDPATH_FILE);
        // The result of mkdirs is not checked. If the folder is missing, opening the stream
        // throws, and null is returned.
        dir.mkdirs();
        // The file name is the current time in milliseconds plus .jpg.
        File file = new File(dir, System.currentTimeMillis() + ".jpg");
        FileOutputStream out = null;
        try {
            out = new FileOutputStream(file);
            if (!bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out)) {
                return null;
            }
            return file.getPath();
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        } finally {
            // The stream is closed on every path, including the early return when compression
            // fails.
            if (out != null) {
                try {
                    out.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }
}
