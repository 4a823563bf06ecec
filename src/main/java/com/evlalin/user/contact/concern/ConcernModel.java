/*
 * Holds the parsed follow-list response: a status string that callers compare with "success", and
 * the list of rows. Each ConcernItem carries the person's cn_buid, avatar URL, name and
 * already_concern flag, plus listType, which ConcernFragment sets after parsing to choose the
 * adapter's button style.
 */
package com.evlalin.user.contact.concern;

import java.util.List;

public class ConcernModel {
    String status;
    List<ConcernItem> data;

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public List<ConcernItem> getData() {
        return data;
    }

    public void setData(List<ConcernItem> data) {
        this.data = data;
    }

    /**
     * cn_buid is the id passed to the profile screen and sent in the unfollow request.
     */
    public static class ConcernItem{
        String cn_buid;
        String u_headimg;
        String u_name;
        boolean already_concern;
        /**
         * The adapter compares it with equals, so it must be non-null before a row is bound;
         * ConcernFragment sets it to "1" on every item it receives.
         */
        String listType;

        public String getCn_buid() {
            return cn_buid;
        }

        public void setCn_buid(String cn_buid) {
            this.cn_buid = cn_buid;
        }

        public String getU_headimg() {
            return u_headimg;
        }

        public void setU_headimg(String u_headimg) {
            this.u_headimg = u_headimg;
        }

        public String getU_name() {
            return u_name;
        }

        public void setU_name(String u_name) {
            this.u_name = u_name;
        }

        public boolean isAlready_concern() {
            return already_concern;
        }

        public void setAlready_concern(boolean already_concern) {
            this.already_concern = already_concern;
        }

        public String getListType() {
            return listType;
        }

        public void setListType(String listType) {
            this.listType = listType;
        }
    }
}
