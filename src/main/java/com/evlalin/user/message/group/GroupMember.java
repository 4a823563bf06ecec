package com.evlalin.user.message.group;

import java.io.Serializable;

/**
 * One member of a group as the detail screen shows it and hands it to the member picker.
 */
public class GroupMember implements Serializable {
    private String groupId;
    private String userId;
    private String userName;
    private String userHeadImage;

    public void setGroupId(String groupId) {
        this.groupId = groupId;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getUserHeadImage() {
        return userHeadImage;
    }

    public void setUserHeadImage(String userHeadImage) {
        this.userHeadImage = userHeadImage;
    }
}
