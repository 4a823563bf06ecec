/*
 * A mutable row model for the diary detail lists. The screen fills each row through setters, then
 * reads back the sender, time, name and text through getters to draw it.
 */
package com.evlalin.user.discover.detail;

/**
 * One row of the comment or praise list on the diary detail screen.
 */
public class ItemDiaryComment {

    /**
     * commentId and oppositeId have setters but no getters here, so values stored in them are
     * never read back through this class.
     */
    private String commentId;
    private String senderId;
    private String senderPortrait;
    private String senderName;
    private String sendTime;
    private String oppositeId;
    private String oppositeName;
    /**
     * Every field, sendTime included, is a plain string, so any formatting of the time has to
     * happen before it is set.
     */
    private String content;

    public void setCommentId(String commentId) {
        this.commentId = commentId;
    }

    public String getSenderId() {
        return senderId;
    }

    public void setSenderId(String senderId) {
        this.senderId = senderId;
    }

    public String getSenderPortrait() {
        return senderPortrait;
    }

    public void setSenderPortrait(String senderPortrait) {
        this.senderPortrait = senderPortrait;
    }

    public String getSenderName() {
        return senderName;
    }

    public void setSenderName(String senderName) {
        this.senderName = senderName;
    }

    public String getSendTime() {
        return sendTime;
    }

    public void setSendTime(String sendTime) {
        this.sendTime = sendTime;
    }

    public void setOppositeId(String oppositeId) {
        this.oppositeId = oppositeId;
    }

    public String getOppositeName() {
        return oppositeName;
    }

    public void setOppositeName(String oppositeName) {
        this.oppositeName = oppositeName;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }
}
