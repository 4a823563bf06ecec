/*
 * Called whenever a dialog from showDialog2 or the five-argument showDialog is dismissed.
 */
package com.evlalin.user.util.dialog;

public interface iDialogDismissListener {
    public void onDismiss();
}
