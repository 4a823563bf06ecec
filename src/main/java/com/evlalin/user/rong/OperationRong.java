/*
 * Static wrappers around the chat SDK singleton for one conversation, each picked by its type and
 * target id. Pinning, the notification setting and removal pass a null callback, so their outcome
 * is not reported. Clearing messages shows a toast for success or failure.
 */
package com.evlalin.user.rong;

import android.content.Context;
import android.widget.Toast;

import io.rong.imkit.RongIM;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;

/**
 * Local chat-SDK operations on one conversation, used by the group detail screen.
 */
public class OperationRong {

    public static void setConversationTop(Context context, Conversation.ConversationType type, String targetId, boolean top) {
        // The null callback means a failure goes unnoticed here.
        RongIM.getInstance().setConversationToTop(type, targetId, top, null);
    }

    /**
     * notif true means do not disturb.
     */
    public static void setConversationNotif(Context context, Conversation.ConversationType type, String targetId, boolean notif) {
        // true maps to DO_NOT_DISTURB and false to NOTIFY.
        RongIM.getInstance().setConversationNotificationStatus(type, targetId, notif
                ? Conversation.ConversationNotificationStatus.DO_NOT_DISTURB
                : Conversation.ConversationNotificationStatus.NOTIFY, null);
    }

    public static void clearMessage(final Context context, Conversation.ConversationType type, String targetId) {
        // The Context is captured by the callback to show a short toast for each outcome.
        RongIM.getInstance().clearMessages(type, targetId, new RongIMClient.ResultCallback<Boolean>() {
            @Override
            public void onSuccess(Boolean aBoolean) {
                Toast.makeText(context, "清除成功", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onError(RongIMClient.ErrorCode errorCode) {
                Toast.makeText(context, "清除失败", Toast.LENGTH_SHORT).show();
            }
        });
    }

    public static void removeConversation(Conversation.ConversationType type, String targetId) {
        // Passes a null callback like the others, so the call returns before the SDK has finished.
        RongIM.getInstance().removeConversation(type, targetId, null);
    }
}
