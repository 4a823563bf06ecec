/*
 * Static helpers for the screen's pixel size, the activity's content root and closing the soft
 * keyboard.
 */
package com.evlalin.user.util.facefr;

import android.app.Activity;
import android.content.Context;
import android.graphics.Point;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

/**
 * Screen size and keyboard helpers for the certify screens.
 */
public class DisplayUtil {

    public static Point getScreenMetrics(Context context) {
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        // Pixel size under the current configuration, so width and height swap when the screen
        // turns.
        return new Point(dm.widthPixels, dm.heightPixels);
    }

    /** The activity's content view, the root of what it shows. */
    public static View getRootView(Activity activity) {
        return activity.getWindow().getDecorView().findViewById(android.R.id.content);
    }

    public static void hideKeyboard(View view) {
        // Closes the keyboard for whatever window the view is attached to.
        InputMethodManager imm = (InputMethodManager) view.getContext()
                .getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }
}
