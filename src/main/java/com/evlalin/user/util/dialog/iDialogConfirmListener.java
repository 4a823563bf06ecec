/*
 * Confirm-button callback with no input value; it is not always preceded by a dismiss.
 */
package com.evlalin.user.util.dialog;

public interface iDialogConfirmListener {
	public void onClick();//没有参数的点击
}
