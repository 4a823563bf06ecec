package com.evlalin.user.message.group;

import java.util.List;

/**
 * Reply of a group creation or a group's details: a status string plus the group in data.
 */
public class GroupEntity {
    private String status;
    private Group data;

    public String getStatus() {
        return status;
    }

    public Group getData() {
        return data;
    }

    /**
     * groupId is the new group's id; mine tells whether the current user owns the group.
     */
    public static class Group {
        private String groupId;
        private String gc_title;
        private String gc_pic;
        private boolean mine;
        private List<Member> users;

        public String getGroupId() {
            return groupId;
        }

        public String getGc_title() {
            return gc_title;
        }

        public String getGc_pic() {
            return gc_pic;
        }

        public boolean isMine() {
            return mine;
        }

        public List<Member> getUsers() {
            return users;
        }

        public static class Member {
            private String u_id;
            private String u_name;
            private String u_headimg;

            public String getU_id() {
                return u_id;
            }

            public String getU_name() {
                return u_name;
            }

            public String getU_headimg() {
                return u_headimg;
            }
        }
    }
}
