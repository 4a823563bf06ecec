/*
 * Turns IM connection status changes into user feedback. Losing the network shows a toast, and
 * being signed in elsewhere posts an EventBus RongMessageEvent carrying a forced-quit JSON
 * payload; other statuses are ignored.
 */
package com.evlalin.user.rong;

import com.evlalin.user.event.Event;
import com.evlalin.user.util.ToastUtil;

import io.rong.imlib.RongIMClient;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 融云服务器连接状态监听
 */

public class MyConnectionStatusListener implements RongIMClient.ConnectionStatusListener {

    @Override
    public void onChanged(ConnectionStatus connectionStatus) {
        switch (connectionStatus) {
            case NETWORK_UNAVAILABLE:
                ToastUtil.show("网络异常，未连接到网络，请检查网络");
                break;
            case KICKED_OFFLINE_BY_OTHER_CLIENT:
                EventBus.getDefault().post(new Event.RongMessageEvent(true, setQuitMessage()));
                break;
        }
    }

    /**
     * Builds a JSON object with empty id, type and status and a fixed content string; if put
     * throws, the empty string is returned instead.
     */
    private String setQuitMessage() {
        String message = "";
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("id", "");
            jsonObject.put("type", "");
            jsonObject.put("status", "");
            jsonObject.put("content", "强制退出");
            message = jsonObject.toString();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return message;
    }

}
