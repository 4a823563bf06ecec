/*
 * Callback PayInputView fires once the sixth digit box fills; read the password through
 * getStrPassword.
 */
package com.evlalin.user.util.paykeybord;

/**
 * 密码输入完成
 */
public interface OnPasswordInputFinish {
    void inputFinish();
}
