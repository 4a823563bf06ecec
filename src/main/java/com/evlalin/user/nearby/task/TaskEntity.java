package com.evlalin.user.nearby.task;

import com.chad.library.adapter.base.entity.MultiItemEntity;

import java.util.List;

/**
 * Reply of the nearby task list: a status string plus the tasks and red packets in data.
 */
public class TaskEntity {
    private String status;
    private List<TaskItem> data;

    public String getStatus() {
        return status;
    }

    public List<TaskItem> getData() {
        return data;
    }

    /**
     * mo_type "1" and "4" are tasks, "2" and "3" red packets; opened is a red packet's state for the
     * current user. type is the list row type the fragment sets from mo_type, not in the reply.
     */
    public static class TaskItem implements MultiItemEntity {
        private String mo_id;
        private String mo_type;
        private String opened;
        private String headimg;
        private String username;
        private String u_id;
        private String mo_gmt_create;
        private String cate_title;
        private String mo_detail;
        private String mo_area;
        private String money;
        private int type;

        public String getMo_id() {
            return mo_id;
        }

        public String getMo_type() {
            return mo_type;
        }

        public String getOpened() {
            return opened;
        }

        public void setOpened(String opened) {
            this.opened = opened;
        }

        public String getHeadimg() {
            return headimg;
        }

        public String getUsername() {
            return username;
        }

        public String getU_id() {
            return u_id;
        }

        public String getMo_gmt_create() {
            return mo_gmt_create;
        }

        public String getCate_title() {
            return cate_title;
        }

        public String getMo_detail() {
            return mo_detail;
        }

        public String getMo_area() {
            return mo_area;
        }

        public String getMoney() {
            return money;
        }

        public void setType(int type) {
            this.type = type;
        }

        @Override
        public int getItemType() {
            return type;
        }
    }
}
