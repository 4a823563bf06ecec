// Stand-in for the Rong Cloud IM SDK's UIConversation: a conversation as the conversation list
// shows it (type, target, title, pinned, latest message).
package io.rong.imkit.model;

import io.rong.imlib.model.Conversation;

public class UIConversation {

    private final Conversation conversation;
    private final String title;

    public UIConversation(Conversation conversation, String title) {
        this.conversation = conversation;
        this.title = title;
    }

    public Conversation.ConversationType getConversationType() {
        return conversation.getConversationType();
    }

    public String getConversationTargetId() {
        return conversation.getTargetId();
    }

    public boolean isTop() {
        return conversation.isTop();
    }

    public String getUIConversationTitle() {
        return title;
    }

    public String getConversationContent() {
        return conversation.getLatestMessage() == null ? "" : conversation.getLatestMessage().getContent().summary();
    }
}
