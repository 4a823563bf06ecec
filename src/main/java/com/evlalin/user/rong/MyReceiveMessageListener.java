/*
 * Listens for incoming IM messages without acting on them; onReceived ignores both its arguments.
 */
package com.evlalin.user.rong;

import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Message;

public class MyReceiveMessageListener implements RongIMClient.OnReceiveMessageListener {

    @Override
    public boolean onReceived(Message message, int i) {
        return false;//返回false，保留融云默认处理
    }
}
