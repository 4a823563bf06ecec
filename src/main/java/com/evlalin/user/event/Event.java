package com.evlalin.user.event;

/**
 * The events posted on EventBus between screens and services.
 */
public class Event {

    /**
     * A Getui pass-through message; message is its JSON payload. BaseActivity listens for it;
     * nothing posts it (GetuiIntentService opens the screen a pass-through message names itself).
     */
    public static class GetuiMessageEvent {
        private boolean success;
        private String message;

        public boolean isSuccess() {
            return success;
        }

        public String getMessage() {
            return message;
        }
    }

    /**
     * A Rong connection notice; message is a JSON object with a content field.
     */
    public static class RongMessageEvent {
        private boolean success;
        private String message;

        public RongMessageEvent(boolean success, String message) {
            this.success = success;
            this.message = message;
        }

        public boolean isSuccess() {
            return success;
        }

        public String getMessage() {
            return message;
        }
    }

    /**
     * A comment typed in the input bar, addressed to the user replyId.
     */
    public static class DiaryReplyEvent {
        private String replyId;
        private String content;

        public DiaryReplyEvent(String replyId, String content) {
            this.replyId = replyId;
            this.content = content;
        }

        public String getReplyId() {
            return replyId;
        }

        public String getContent() {
            return content;
        }
    }

    /**
     * The comment author a reply is meant for, picked in the comment list.
     */
    public static class DiaryReplyIDEvent {
        private String replyId;
        private String replyName;

        public DiaryReplyIDEvent(String replyId, String replyName) {
            this.replyId = replyId;
            this.replyName = replyName;
        }

        public String getReplyId() {
            return replyId;
        }

        public String getReplyName() {
            return replyName;
        }
    }

    /**
     * A diary deleted from the detail screen opened from the own diary list at position.
     */
    public static class DatumDeleteEvent {
        private boolean delete;
        private int position;

        public DatumDeleteEvent(boolean delete, int position) {
            this.delete = delete;
            this.position = position;
        }

        public boolean isDelete() {
            return delete;
        }

        public int getPosition() {
            return position;
        }
    }

    /**
     * A diary deleted from the detail screen opened from the love list at position.
     */
    public static class LoveDeleteEvent {
        private boolean delete;
        private int position;

        public LoveDeleteEvent(boolean delete, int position) {
            this.delete = delete;
            this.position = position;
        }

        public boolean isDelete() {
            return delete;
        }

        public int getPosition() {
            return position;
        }
    }

    /**
     * A diary deleted from the detail screen opened from the diary list at position.
     */
    public static class DiaryDeleteEvent {
        private boolean delete;
        private int position;

        public DiaryDeleteEvent(boolean delete, int position) {
            this.delete = delete;
            this.position = position;
        }

        public boolean isDelete() {
            return delete;
        }

        public int getPosition() {
            return position;
        }
    }

    /**
     * A follow added somewhere; the contact lists reload.
     */
    public static class ConcernAddEvent {
        private boolean add;

        public ConcernAddEvent(boolean add) {
            this.add = add;
        }

        public boolean isAdd() {
            return add;
        }
    }

    /**
     * A follow cancelled somewhere; the contact lists reload.
     */
    public static class ConcernCancelEvent {
        private boolean cancel;

        public ConcernCancelEvent(boolean cancel) {
            this.cancel = cancel;
        }

        public boolean isCancel() {
            return cancel;
        }
    }
}
