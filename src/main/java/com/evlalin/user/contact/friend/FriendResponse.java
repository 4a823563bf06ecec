/*
 * A read-only holder for the friend-list reply: there are only getters and no setters or
 * constructor, so the fields are filled from outside this code, and their names, underscores
 * included, must keep matching what fills them.
 */
package com.evlalin.user.contact.friend;

import java.util.List;

/**
 * Reply of the friend list: a status string plus the friends in data.
 */
public class FriendResponse {
    private String status;
    private List<FriendItem> data;

    public String getStatus() {
        return status;
    }

    public List<FriendItem> getData() {
        return data;
    }

    /**
     * One friend: an id, a head image and a display name, all strings, and each null if the reply
     * leaves it out.
     */
    public static class FriendItem {
        private String u_id;
        private String u_headimg;
        private String u_name;

        public String getU_id() {
            return u_id;
        }

        public String getU_headimg() {
            return u_headimg;
        }

        public String getU_name() {
            return u_name;
        }
    }
}
