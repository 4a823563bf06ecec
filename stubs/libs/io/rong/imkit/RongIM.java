// Stand-in for the Rong Cloud IM SDK's RongIM (its UI kit front): connects, opens the app's chat
// screen for a conversation, keeps the user and group info shown in chats, holds the listeners of
// the conversation and conversation list screens, and passes the rest to RongIMClient, which keeps
// the chat state in memory.
package io.rong.imkit;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import io.rong.imkit.model.UIConversation;
import io.rong.imlib.IRongCallback;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Group;
import io.rong.imlib.model.Message;
import io.rong.imlib.model.UserInfo;

public class RongIM {

    public interface ConversationBehaviorListener {
        boolean onUserPortraitClick(Context context, Conversation.ConversationType conversationType, UserInfo userInfo);

        boolean onUserPortraitLongClick(Context context, Conversation.ConversationType conversationType, UserInfo userInfo);

        boolean onMessageClick(Context context, View view, Message message);

        boolean onMessageLinkClick(Context context, String link);

        boolean onMessageLongClick(Context context, View view, Message message);
    }

    public interface ConversationListBehaviorListener {
        boolean onConversationPortraitClick(Context context, Conversation.ConversationType conversationType, String targetId);

        boolean onConversationPortraitLongClick(Context context, Conversation.ConversationType conversationType, String targetId);

        boolean onConversationLongClick(Context context, View view, UIConversation uiConversation);

        boolean onConversationClick(Context context, View view, UIConversation uiConversation);
    }

    public interface RequestPermissionsListener {
        void onPermissionRequest(String[] permissions, int requestCode);
    }

    public interface IGroupMemberCallback {
        void onGetGroupMembersResult(List<UserInfo> members);
    }

    public interface IGroupMembersProvider {
        void getGroupMembers(String groupId, IGroupMemberCallback callback);
    }

    private static final RongIM INSTANCE = new RongIM();

    private static ConversationBehaviorListener conversationBehaviorListener;
    private static ConversationListBehaviorListener conversationListBehaviorListener;

    private final Map<String, UserInfo> userInfos = new HashMap<>();
    private final Map<String, Group> groups = new HashMap<>();
    private IGroupMembersProvider groupMembersProvider;

    public static RongIM getInstance() {
        return INSTANCE;
    }

    /**
     * Does nothing in this stub, unlike the SDK's init, which sets up the IM library for the app
     * and reads its app key.
     */
    public static void init(Context context) {
    }

    /**
     * The connect runs at once on the calling thread, and only the callback is posted to the main
     * thread; any failure is reported as onTokenIncorrect, while the SDK connects in the
     * background and reports other failures through onError.
     */
    public static void connect(String token, final RongIMClient.ConnectCallback callback) {
        final boolean connected = RongIMClient.getInstance().connect(token);
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (connected) {
                    callback.onSuccess(RongIMClient.getInstance().getCurrentUserId());
                } else {
                    callback.onTokenIncorrect();
                }
            }
        });
    }

    public void logout() {
        RongIMClient.getInstance().logout();
    }

    public static void setConnectionStatusListener(RongIMClient.ConnectionStatusListener listener) {
        RongIMClient.setConnectionStatusListener(listener);
    }

    public static void setOnReceiveMessageListener(RongIMClient.OnReceiveMessageListener listener) {
        RongIMClient.setOnReceiveMessageListener(listener);
    }

    public static void setConversationBehaviorListener(ConversationBehaviorListener listener) {
        conversationBehaviorListener = listener;
    }

    public static ConversationBehaviorListener getConversationBehaviorListener() {
        return conversationBehaviorListener;
    }

    public static void setConversationListBehaviorListener(ConversationListBehaviorListener listener) {
        conversationListBehaviorListener = listener;
    }

    public static ConversationListBehaviorListener getConversationListBehaviorListener() {
        return conversationListBehaviorListener;
    }

    /** The stand-in's screens ask for no permissions, so the listener is never called. */
    public void setRequestPermissionListener(RequestPermissionsListener listener) {
    }

    public void setGroupMembersProvider(IGroupMembersProvider provider) {
        groupMembersProvider = provider;
    }

    public IGroupMembersProvider getGroupMembersProvider() {
        return groupMembersProvider;
    }

    // --- info shown in chats ---

    public void refreshUserInfoCache(UserInfo userInfo) {
        userInfos.put(userInfo.getUserId(), userInfo);
        RongIMClient.getInstance().notifyChanged();
    }

    public void refreshGroupInfoCache(Group group) {
        groups.put(group.getId(), group);
        RongIMClient.getInstance().notifyChanged();
    }

    public UserInfo getUserInfo(String userId) {
        return userInfos.get(userId);
    }

    /** The name a conversation is shown under: the user's or group's name when known, else its id. */
    public String getConversationTitle(Conversation.ConversationType type, String targetId) {
        if (type == Conversation.ConversationType.GROUP && groups.get(targetId) != null) {
            return groups.get(targetId).getName();
        }
        if (type == Conversation.ConversationType.PRIVATE && userInfos.get(targetId) != null) {
            return userInfos.get(targetId).getName();
        }
        return targetId;
    }

    // --- opening chats ---

    /** Opens the app's conversation screen: rong://<package>/conversation/<type>?targetId=..&title=.. */
    public void startConversation(Context context, Conversation.ConversationType type, String targetId, String title) {
        Uri uri = Uri.parse("rong://" + context.getApplicationInfo().packageName).buildUpon()
                .appendPath("conversation").appendPath(type.getName().toLowerCase())
                .appendQueryParameter("targetId", targetId)
                .appendQueryParameter("title", title)
                .build();
        context.startActivity(new Intent(Intent.ACTION_VIEW, uri).setPackage(context.getPackageName()));
    }

    public void startPrivateChat(Context context, String targetUserId, String title) {
        startConversation(context, Conversation.ConversationType.PRIVATE, targetUserId, title);
    }

    // --- messages and conversations ---

    public void sendMessage(Message message, String pushContent, String pushData,
                            IRongCallback.ISendMessageCallback callback) {
        if (callback != null) {
            callback.onAttached(message);
        }
        // pushContent and pushData are ignored in this stub, while the SDK uses them for the push
        // notification; every failure is reported as NOT_CONNECTED, and all callbacks run before
        // the method returns rather than later as in the SDK.
        boolean sent = RongIMClient.getInstance().sendMessage(message);
        if (callback != null) {
            if (sent) {
                callback.onSuccess(message);
            } else {
                callback.onError(message, RongIMClient.ErrorCode.NOT_CONNECTED);
            }
        }
    }

    public void getConversation(Conversation.ConversationType type, String targetId,
                                RongIMClient.ResultCallback<Conversation> callback) {
        callback.onSuccess(RongIMClient.getInstance().getConversation(type, targetId));
    }

    public void setConversationToTop(Conversation.ConversationType type, String targetId, boolean isTop,
                                     RongIMClient.ResultCallback<Boolean> callback) {
        // Success is reported as true whatever the store did, as also for clearing messages, the
        // notification status and the blacklist calls below; the SDK reports failures through
        // onError.
        RongIMClient.getInstance().setConversationToTop(type, targetId, isTop);
        if (callback != null) {
            callback.onSuccess(true);
        }
    }

    public void removeConversation(Conversation.ConversationType type, String targetId,
                                   RongIMClient.ResultCallback<Boolean> callback) {
        boolean removed = RongIMClient.getInstance().removeConversation(type, targetId);
        if (callback != null) {
            callback.onSuccess(removed);
        }
    }

    public void clearMessages(Conversation.ConversationType type, String targetId,
                              RongIMClient.ResultCallback<Boolean> callback) {
        RongIMClient.getInstance().clearMessages(type, targetId);
        if (callback != null) {
            callback.onSuccess(true);
        }
    }

    public void setConversationNotificationStatus(Conversation.ConversationType type, String targetId,
                                                  Conversation.ConversationNotificationStatus status,
                                                  RongIMClient.ResultCallback<Conversation.ConversationNotificationStatus> callback) {
        RongIMClient.getInstance().setConversationNotificationStatus(type, targetId, status);
        if (callback != null) {
            callback.onSuccess(status);
        }
    }

    public void getConversationNotificationStatus(Conversation.ConversationType type, String targetId,
                                                  RongIMClient.ResultCallback<Conversation.ConversationNotificationStatus> callback) {
        callback.onSuccess(RongIMClient.getInstance().getConversationNotificationStatus(type, targetId));
    }

    // --- blacklist ---

    public void addToBlacklist(String userId, RongIMClient.OperationCallback callback) {
        RongIMClient.getInstance().addToBlacklist(userId);
        if (callback != null) {
            callback.onSuccess();
        }
    }

    public void removeFromBlacklist(String userId, RongIMClient.OperationCallback callback) {
        RongIMClient.getInstance().removeFromBlacklist(userId);
        if (callback != null) {
            callback.onSuccess();
        }
    }

    public void getBlacklistStatus(String userId, RongIMClient.ResultCallback<RongIMClient.BlacklistStatus> callback) {
        callback.onSuccess(RongIMClient.getInstance().getBlacklistStatus(userId));
    }
}
