/*
 * Singleton that owns a "photo" folder under the app's internal files directory and writes into it
 * either a Bitmap as JPEG or a raw byte array, under a name the caller gives. The folder is fixed
 * when the instance is first made. IO errors are printed and not rethrown, so both save methods
 * return with no sign of whether the file was written.
 */
package com.evlalin.user.personal.certify;

import android.content.Context;
import android.graphics.Bitmap;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Writes pictures and data into one app folder; getDir() ends with a separator.
 */
public class SaveTestPhotoInstance {

    private static SaveTestPhotoInstance instance;

    private final String mDir;

    private SaveTestPhotoInstance(Context context) {
        // Only the application context is used, so the singleton keeps no activity; mkdirs creates
        // the folder and any missing parents.
        mDir = context.getApplicationContext().getFilesDir().getPath() + "/photo/";
        new File(mDir).mkdirs();
    }

    /**
     * null until getInstance(Context) has made it.
     */
    public static SaveTestPhotoInstance getInstance() {
        return instance;
    }

    /**
     * Synchronized, so two first calls cannot create two instances; any later Context is ignored.
     */
    public static synchronized SaveTestPhotoInstance getInstance(Context context) {
        if (instance == null) {
            instance = new SaveTestPhotoInstance(context);
        }
        return instance;
    }

    public String getDir() {
        return mDir;
    }

    public void saveTestBmpFile(Bitmap bitmap, String fileName) {
        FileOutputStream out = null;
        try {
            // fileName is appended to the folder path as it is, so it must be a bare name; an
            // existing file with that name is overwritten.
            out = new FileOutputStream(mDir + fileName);
            // JPEG at quality 90, so any transparency in the Bitmap is lost.
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            close(out);
        }
    }

    public void saveTestData(byte[] data, String fileName) {
        FileOutputStream out = null;
        try {
            out = new FileOutputStream(mDir + fileName);
            out.write(data);
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            close(out);
        }
    }

    /**
     * out is null when opening failed, so there is nothing to close; a failure while closing is
     * only printed.
     */
    private static void close(FileOutputStream out) {
        if (out != null) {
            try {
                out.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }
}
