/*
 * Holds a parsed group-info reply: a status, then one group with its title, picture and member
 * list, and each member with an id, name and head image. There are no setters, so the values come
 * from whatever writes these fields by name.
 */
package com.evlalin.user.contact.group;

import java.util.List;

/**
 * Reply of a chat group's info: a status string plus the group with its members in data.
 */
public class GroupModel {
    private String status;
    private GroupInfo data;

    public String getStatus() {
        return status;
    }

    public GroupInfo getData() {
        return data;
    }

    public static class GroupInfo {
        private String gc_title;
        private String gc_pic;
        /**
         * Null when the reply has no users; the getter hands back this list itself, not a copy.
         */
        private List<MemberInfo> users;

        public String getGc_title() {
            return gc_title;
        }

        public String getGc_pic() {
            return gc_pic;
        }

        public List<MemberInfo> getUsers() {
            return users;
        }

        public static class MemberInfo {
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
