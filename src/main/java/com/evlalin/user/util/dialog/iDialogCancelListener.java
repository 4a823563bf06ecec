/*
 * Cancel-button callback, invoked after the dialog has been dismissed.
 */
package com.evlalin.user.util.dialog;

public interface iDialogCancelListener {
	public void onClick();//没有参数 的点击
}
