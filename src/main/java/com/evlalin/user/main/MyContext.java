/*
 * Holds one process-wide instance that wraps the application context. getInstance returns null
 * until init has run, and each getSharedPreferences call opens the same private file named by
 * PREFS_NAME.
 */
package com.evlalin.user.main;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The application context and the app's one preferences file, set up by MyApplication.
 */
public class MyContext {

    private static final String PREFS_NAME = "evlalin_user";

    private static MyContext instance;

    private final Context mContext;

    private MyContext(Context context) {
        // Keeps the application context, not the one passed in, so an Activity handed to init is
        // not held.
        mContext = context.getApplicationContext();
    }

    /**
     * Package-private, so only this package can set it up; a second call replaces the instance.
     */
    static void init(Context context) {
        instance = new MyContext(context);
    }

    public static MyContext getInstance() {
        return instance;
    }

    public SharedPreferences getSharedPreferences() {
        return mContext.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }
}
