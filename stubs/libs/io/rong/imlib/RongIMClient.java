// Stand-in for the Rong Cloud IM SDK's RongIMClient: the chat client with its callback and
// listener types. With no chat server here, it keeps the conversations, messages, top and
// notification states and the blacklist in memory. Its connection status changes and incoming
// messages come through setConnectionStatus and receiveMessage, which is where a chat server's
// events would enter; each reaches the listener the app registered.
package io.rong.imlib;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Message;

public class RongIMClient {

    public enum ErrorCode {
        NOT_CONNECTED
    }

    public enum BlacklistStatus {
        IN_BLACK_LIST, NOT_IN_BLACK_LIST
    }

    public abstract static class ResultCallback<T> {
        public abstract void onSuccess(T t);

        public abstract void onError(ErrorCode errorCode);
    }

    public abstract static class OperationCallback {
        public abstract void onSuccess();

        public abstract void onError(ErrorCode errorCode);
    }

    public abstract static class ConnectCallback extends ResultCallback<String> {
        public abstract void onTokenIncorrect();
    }

    public interface ConnectionStatusListener {
        enum ConnectionStatus {
            CONNECTED, DISCONNECTED, NETWORK_UNAVAILABLE, KICKED_OFFLINE_BY_OTHER_CLIENT
        }

        void onChanged(ConnectionStatus status);
    }

    public interface OnReceiveMessageListener {
        boolean onReceived(Message message, int left);
    }

    private static final RongIMClient INSTANCE = new RongIMClient();

    private ConnectionStatusListener connectionStatusListener;
    private OnReceiveMessageListener receiveMessageListener;
    private ConnectionStatusListener.ConnectionStatus status = ConnectionStatusListener.ConnectionStatus.DISCONNECTED;
    private String currentUserId;

    private final Map<String, Conversation> conversations = new LinkedHashMap<>();
    private final Map<String, List<Message>> messages = new HashMap<>();
    private final Map<String, Conversation.ConversationNotificationStatus> notificationStatus = new HashMap<>();
    private final Set<String> blacklist = new HashSet<>();
    private final List<Runnable> changeListeners = new ArrayList<>();

    public static RongIMClient getInstance() {
        return INSTANCE;
    }

    public static void setConnectionStatusListener(ConnectionStatusListener listener) {
        INSTANCE.connectionStatusListener = listener;
    }

    public static void setOnReceiveMessageListener(OnReceiveMessageListener listener) {
        INSTANCE.receiveMessageListener = listener;
    }

    // --- connection ---

    /**
     * Signs in with the chat token. With no server to check it against, any non-empty token is
     * taken; the user it was issued to is the part before its first "_" (the backend issues
     * "<u_id>_<random>"), and that user is the current user and the sender of sent messages.
     */
    public boolean connect(String token) {
        if (token == null || token.isEmpty()) {
            return false;
        }
        currentUserId = token.split("_")[0];
        setConnectionStatus(ConnectionStatusListener.ConnectionStatus.CONNECTED);
        return true;
    }

    public void logout() {
        currentUserId = null;
        setConnectionStatus(ConnectionStatusListener.ConnectionStatus.DISCONNECTED);
    }

    public String getCurrentUserId() {
        return currentUserId;
    }

    /** The connection changes state (e.g. the network drops, another device signs in): the registered listener hears it. */
    public void setConnectionStatus(ConnectionStatusListener.ConnectionStatus newStatus) {
        status = newStatus;
        if (connectionStatusListener != null) {
            connectionStatusListener.onChanged(newStatus);
        }
    }

    // --- messages ---

    /** Sends a message of the signed-in user; false when not connected. */
    public boolean sendMessage(Message message) {
        if (status != ConnectionStatusListener.ConnectionStatus.CONNECTED) {
            return false;
        }
        message.setSenderUserId(currentUserId);
        store(message);
        return true;
    }

    /**
     * A message from another user arrives: it is kept in its conversation and handed to the
     * registered receive listener. Messages of a blacklisted sender are dropped (returns false).
     */
    public boolean receiveMessage(Message message) {
        String sender = message.getSenderUserId() != null ? message.getSenderUserId() : message.getTargetId();
        if (blacklist.contains(sender)) {
            return false;
        }
        message.setSenderUserId(sender);
        store(message);
        if (receiveMessageListener != null) {
            receiveMessageListener.onReceived(message, 0);
        }
        return true;
    }

    private void store(Message message) {
        if (message.getSentTime() == 0) {
            message.setSentTime(System.currentTimeMillis());
        }
        String key = key(message.getConversationType(), message.getTargetId());
        List<Message> list = messages.get(key);
        if (list == null) {
            list = new ArrayList<>();
            messages.put(key, list);
        }
        list.add(message);
        obtainConversation(message.getConversationType(), message.getTargetId()).setLatestMessage(message);
        notifyChanged();
    }

    public List<Message> getMessages(Conversation.ConversationType type, String targetId) {
        List<Message> list = messages.get(key(type, targetId));
        return list == null ? new ArrayList<Message>() : new ArrayList<>(list);
    }

    public void clearMessages(Conversation.ConversationType type, String targetId) {
        messages.remove(key(type, targetId));
        Conversation conversation = conversations.get(key(type, targetId));
        if (conversation != null) {
            conversation.setLatestMessage(null);
        }
        notifyChanged();
    }

    // --- conversations ---

    /** The conversations, pinned ones first, then the most recent first. */
    public List<Conversation> getConversationList() {
        List<Conversation> list = new ArrayList<>(conversations.values());
        Collections.sort(list, new Comparator<Conversation>() {
            @Override
            public int compare(Conversation a, Conversation b) {
                if (a.isTop() != b.isTop()) {
                    return a.isTop() ? -1 : 1;
                }
                return Long.compare(time(b), time(a));
            }
        });
        return list;
    }

    private static long time(Conversation conversation) {
        return conversation.getLatestMessage() == null ? 0 : conversation.getLatestMessage().getSentTime();
    }

    public Conversation getConversation(Conversation.ConversationType type, String targetId) {
        return conversations.get(key(type, targetId));
    }

    public void setConversationToTop(Conversation.ConversationType type, String targetId, boolean top) {
        obtainConversation(type, targetId).setTop(top);
        notifyChanged();
    }

    public boolean removeConversation(Conversation.ConversationType type, String targetId) {
        boolean removed = conversations.remove(key(type, targetId)) != null;
        notifyChanged();
        return removed;
    }

    public void setConversationNotificationStatus(Conversation.ConversationType type, String targetId,
                                                  Conversation.ConversationNotificationStatus value) {
        notificationStatus.put(key(type, targetId), value);
    }

    public Conversation.ConversationNotificationStatus getConversationNotificationStatus(
            Conversation.ConversationType type, String targetId) {
        Conversation.ConversationNotificationStatus value = notificationStatus.get(key(type, targetId));
        return value == null ? Conversation.ConversationNotificationStatus.NOTIFY : value;
    }

    private Conversation obtainConversation(Conversation.ConversationType type, String targetId) {
        String key = key(type, targetId);
        Conversation conversation = conversations.get(key);
        if (conversation == null) {
            conversation = new Conversation(type, targetId);
            conversations.put(key, conversation);
        }
        return conversation;
    }

    private static String key(Conversation.ConversationType type, String targetId) {
        return type.getName() + "/" + targetId;
    }

    // --- blacklist ---

    public void addToBlacklist(String userId) {
        blacklist.add(userId);
    }

    public void removeFromBlacklist(String userId) {
        blacklist.remove(userId);
    }

    public BlacklistStatus getBlacklistStatus(String userId) {
        return blacklist.contains(userId) ? BlacklistStatus.IN_BLACK_LIST : BlacklistStatus.NOT_IN_BLACK_LIST;
    }

    // --- views showing this state ---

    public void addChangeListener(Runnable listener) {
        changeListeners.add(listener);
    }

    public void removeChangeListener(Runnable listener) {
        changeListeners.remove(listener);
    }

    public void notifyChanged() {
        for (Runnable listener : new ArrayList<>(changeListeners)) {
            listener.run();
        }
    }
}
