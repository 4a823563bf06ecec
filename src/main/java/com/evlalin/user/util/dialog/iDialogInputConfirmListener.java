/*
 * Confirm callback that receives an input dialog's non-empty text, unparsed.
 */
package com.evlalin.user.util.dialog;

public interface iDialogInputConfirmListener {
    public void onClick(String value);
}
