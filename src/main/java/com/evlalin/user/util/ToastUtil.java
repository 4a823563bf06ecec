/*
 * Shows a toast on the application context, picking the duration from the text length.
 */
package com.evlalin.user.util;

import android.support.annotation.StringRes;
import android.widget.Toast;

import com.evlalin.user.main.MyApplication;

public class ToastUtil {

    private ToastUtil() {

    }

    /**
     * Toast
     */
    public static void show(CharSequence str) {
        // Under 20 characters uses LENGTH_SHORT, 20 or more LENGTH_LONG; a null argument throws
        // here.
        if (str.length() < 20)
            Toast.makeText(MyApplication.getInstance(), str, Toast.LENGTH_SHORT).show();
        else
            Toast.makeText(MyApplication.getInstance(), str, Toast.LENGTH_LONG).show();
    }

    /**
     * Resolves the string resource, then delegates to the text overload.
     */
    public static void show(@StringRes int str) {
        show(MyApplication.getInstance().getString(str));
    }

}
