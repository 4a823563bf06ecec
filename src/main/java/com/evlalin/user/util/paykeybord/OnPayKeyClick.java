/*
 * PayPassPop callback: cancel on the cancel area, or sure with the entered password.
 */
package com.evlalin.user.util.paykeybord;

public interface OnPayKeyClick {
    public void cancelOnClick();
    public void sureOnClick(String password);
}
