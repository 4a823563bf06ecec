package com.evlalin.user.util.cropimg;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.evlalin.user.main.MyApplication;

import java.io.File;

public class FileUtils {

    /**
     * The app's own folder for the files it makes, ending with a separator.
     */
    public static String SDPATH_FILE = MyApplication.getInstance().getFilesDir().getPath() + "/evlalin/";

    private static final int SMALL_WIDTH = 480, SMALL_HEIGHT = 800;

    /**
     * The picture decoded at a size near 480 x 800.
     */
    public static Bitmap getSmallBitmap(String filePath) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(filePath, options);
        int inSampleSize = 1;
        while (options.outWidth / (inSampleSize * 2) >= SMALL_WIDTH
                && options.outHeight / (inSampleSize * 2) >= SMALL_HEIGHT) {
            inSampleSize *= 2;
        }
        options.inSampleSize = inSampleSize;
        options.inJustDecodeBounds = false;
        return BitmapFactory.decodeFile(filePath, options);
    }

    /**
     * Deletes a file, or a folder with all it holds.
     */
    public static boolean del(String path) {
        return path != null && delete(new File(path));
    }

    private static boolean delete(File file) {
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                delete(child);
            }
        }
        return file.delete();
    }

    /**
     * Deletes one file.
     */
    public static boolean delFile(String path) {
        if (path == null) {
            return false;
        }
        File file = new File(path);
        return file.isFile() && file.delete();
    }
}
