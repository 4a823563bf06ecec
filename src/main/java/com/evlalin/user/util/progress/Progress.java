package com.evlalin.user.util.progress;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;

/**
 * The one loading dialog of the app. Dismissing is safe when nothing is shown.
 */
public class Progress {

    private static ProgressDialog mDialog;

    public static void showProcessDialog(Context context) {
        if (context instanceof Activity && ((Activity) context).isFinishing()) {
            return;
        }
        dismissProcessDialog();
        mDialog = new ProgressDialog(context);
        mDialog.setMessage("加载中...");
        mDialog.setCanceledOnTouchOutside(false);
        mDialog.show();
    }

    public static void dismissProcessDialog() {
        if (mDialog != null) {
            try {
                mDialog.dismiss();
            } catch (IllegalArgumentException e) {
                // its activity has already gone
                e.printStackTrace();
            }
            mDialog = null;
        }
    }
}
