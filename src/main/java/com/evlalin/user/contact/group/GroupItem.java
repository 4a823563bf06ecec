/*
 * Models the group-list reply: a status string that GroupFragment compares with "success", and a
 * list of GroupInfo entries holding a group's id, title and picture string. GroupFragment does not
 * take the hidden flag from the reply; it copies each entry and sets the flag on the copy to mark
 * whether the title matches the current search text.
 */
package com.evlalin.user.contact.group;

import java.util.List;

public class GroupItem {
    String status;
    List<GroupInfo> data;

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public List<GroupInfo> getData() {
        return data;
    }

    public void setData(List<GroupInfo> data) {
        this.data = data;
    }

    public static class GroupInfo{
        String gc_id;
        String gc_title;
        String gc_pic;
        boolean hidden;

        public String getGc_id() {
            return gc_id;
        }

        public void setGc_id(String gc_id) {
            this.gc_id = gc_id;
        }

        public String getGc_title() {
            return gc_title;
        }

        public void setGc_title(String gc_title) {
            this.gc_title = gc_title;
        }

        public String getGc_pic() {
            return gc_pic;
        }

        public void setGc_pic(String gc_pic) {
            this.gc_pic = gc_pic;
        }

        public boolean isHidden() {
            return hidden;
        }

        public void setHidden(boolean hidden) {
            this.hidden = hidden;
        }
    }
}
