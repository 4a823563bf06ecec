/*
 * Keeps one shared instance that shows a single-line input dialog. The input's hint repeats the
 * title, the cancel button only closes the dialog, and confirm passes the typed text to the
 * callback.
 */
package com.evlalin.user.util.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.widget.EditText;

/**
 * A dialog with a title and one input line; confirm hands the text to executeEditEvent.
 */
public class DialogUtils {

    private static DialogUtils instance;

    /**
     * synchronized so that concurrent first calls still create only one instance.
     */
    public static synchronized DialogUtils getInstance() {
        if (instance == null) {
            instance = new DialogUtils();
        }
        return instance;
    }

    public void showEditDialog(Context context, String title, String confirmText, final DialogCallBack callBack) {
        final EditText input = new EditText(context);
        input.setHint(title);
        input.setSingleLine(true);
        new AlertDialog.Builder(context)
                .setTitle(title)
                .setView(input)
                .setNegativeButton("取消", null)
                .setPositiveButton(confirmText, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (callBack != null) {
                            // The text may be empty. Only executeEditEvent is called from this
                            // dialog.
                            callBack.executeEditEvent(input.getText().toString());
                        }
                    }
                })
                .show();
    }

    /**
     * A callback shape shared with other dialogs. showEditDialog uses only executeEditEvent, so
     * the other two methods may be left empty for it.
     */
    public interface DialogCallBack {
        void executeEvent();

        void executeEditEvent(String editText);

        void updatePassword(String oldPassword, String newPassword);
    }
}
