/*
 * Called by PayWayPop after confirmation with one of its PAY_ constants.
 */
package com.evlalin.user.util.paykeybord;

public interface OnPayWayClick {
    public void sureOnClick(String payWay);
}
