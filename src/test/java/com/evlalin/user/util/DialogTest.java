/*
 * Shows the confirm dialog of Dialog.showDialog twice in a Robolectric activity and checks the
 * message text. It presses the confirm button on the first dialog and the cancel button on the
 * second, and expects each press to close its dialog. Both listeners write into one StringBuilder,
 * which records which listeners ran and in what order.
 */
package com.evlalin.user.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.Activity;
import android.widget.TextView;

import com.evlalin.user.R;
import com.evlalin.user.util.dialog.Dialog;
import com.evlalin.user.util.dialog.iDialogCancelListener;
import com.evlalin.user.util.dialog.iDialogConfirmListener;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DialogTest {

    @Test
    public void confirmDialogButtonsReachTheirListeners() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        final StringBuilder calls = new StringBuilder();
        iDialogCancelListener cancel = new iDialogCancelListener() {
            @Override
            public void onClick() {
                calls.append("cancel;");
            }
        };
        iDialogConfirmListener confirm = new iDialogConfirmListener() {
            @Override
            public void onClick() {
                calls.append("confirm;");
            }
        };

        Dialog.showDialog(activity, "确定删除吗？", cancel, confirm);
        // Dialog.mAlertDialog is a static field read after each showDialog, so it is the dialog
        // just shown.
        assertEquals("确定删除吗？", ((TextView) Dialog.mAlertDialog.findViewById(R.id.text_dialog_message)).getText().toString());
        Dialog.mAlertDialog.findViewById(R.id.btn_dialog_confirm).performClick();
        assertFalse(Dialog.mAlertDialog.isShowing());

        Dialog.showDialog(activity, "确定删除吗？", cancel, confirm);
        Dialog.mAlertDialog.findViewById(R.id.btn_dialog_cancel).performClick();
        assertFalse(Dialog.mAlertDialog.isShowing());

        // The exact log, confirm from the first dialog and then cancel from the second, shows that
        // each button ran only its own listener, and ran it once.
        assertEquals("confirm;cancel;", calls.toString());
    }
}
