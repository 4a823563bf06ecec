package com.evlalin.user.util.facefr;

import android.util.Base64;

/**
 * Base64 text of image or data bytes, for sending in a form field.
 */
public class Base64ImgUtil {

    public static String GetImageStr(byte[] data) {
        if (data == null) {
            return null;
        }
        return Base64.encodeToString(data, Base64.NO_WRAP);
    }
}
