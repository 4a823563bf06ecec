/*
 * Response model for the task-detail request: a status string plus a nested TaskDetail that holds
 * the task, order, poster and accepter fields. Every value, including amounts and times, is a
 * plain string that TaskDetailActivity shows as text, cutting only the start time. The class has
 * no logic; each field has a plain getter and setter.
 */
package com.evlalin.user.nearby.task;

/**
 * 任务详情
 */

public class TaskDetailEntity {
    /**
     * TaskDetailActivity compares this with "success" before it reads data.
     */
    String status;
    /**
     * Payload; only read when status is "success".
     */
    TaskDetail data;

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public TaskDetail getData() {
        return data;
    }

    public void setData(TaskDetail data) {
        this.data = data;
    }

    /**
     * Non-static inner class, so each instance is tied to an enclosing TaskDetailEntity; all
     * values arrive as strings and none are parsed into numbers or dates here.
     */
    public class TaskDetail{
        String mo_id;                   // 任务编号
        String mo_sn;                   // 订单编号
        String cate_title;              // 代购标题
        String mo_detail;               // 代购详情
        String mo_area;                 // 送饭地址
        /**
         * One or more image paths joined by "|", often with "_thumb" in the name;
         * TaskDetailActivity splits them and removes that marker to build full-size URLs.
         */
        String mo_img;                  // 配送图片
        /**
         * Shown as the total as received; the activity does not add mo_cost and mo_commision
         * itself.
         */
        String money;                   // 总费用
        String mo_commision;            // 佣金
        String mo_cost;                 // 代购金额
        /**
         * Not read by TaskDetailActivity.
         */
        String mo_status;               // 任务状态
        /**
         * TaskDetailActivity shows characters 5 through 15 of this value, so it needs at least 16
         * characters.
         */
        String mo_gmt_start;            // 期望时间
        /**
         * TaskDetailActivity shows this value in its pay-time field.
         */
        String mo_gmt_accept;           // 支付时间
        String mo_gmt_complete;         // 完成时间
        String mo_gmt_create;           // 创建时间
        /**
         * Compared with the stored user id to hide the action buttons, and used as the chat target
         * id.
         */
        String u_id;                    // 雇主id
        String username;                // 雇主名称
        String headimg;                 // 雇主头像
        /**
         * "1" and "2" select the two sex styles in TaskDetailActivity; other values keep the
         * layout default.
         */
        String u_sex;                   // 雇主性别
        /**
         * Shown unchanged in the age field.
         */
        String u_birth;                 // 雇主生日
        String u_score;                 // 雇主积分
        String u_vstatus;               // 雇主认证状态
        /**
         * The accu_ fields describe the accepting user; TaskDetailActivity reads none of them.
         */
        String accu_id;                 // 小二id
        String accu_name;               // 小二昵称
        String accu_headimg;            // 小二头像
        String accu_sex;                // 小二性别
        String accu_birth;              // 小二生日
        String accu_score;              // 小二积分

        public String getMo_id() {
            return mo_id;
        }

        public void setMo_id(String mo_id) {
            this.mo_id = mo_id;
        }

        public String getMo_sn() {
            return mo_sn;
        }

        public void setMo_sn(String mo_sn) {
            this.mo_sn = mo_sn;
        }

        public String getCate_title() {
            return cate_title;
        }

        public void setCate_title(String cate_title) {
            this.cate_title = cate_title;
        }

        public String getMo_detail() {
            return mo_detail;
        }

        public void setMo_detail(String mo_detail) {
            this.mo_detail = mo_detail;
        }

        public String getMo_area() {
            return mo_area;
        }

        public void setMo_area(String mo_area) {
            this.mo_area = mo_area;
        }

        public String getMo_img() {
            return mo_img;
        }

        public void setMo_img(String mo_img) {
            this.mo_img = mo_img;
        }

        public String getMoney() {
            return money;
        }

        public void setMoney(String money) {
            this.money = money;
        }

        public String getMo_commision() {
            return mo_commision;
        }

        public void setMo_commision(String mo_commision) {
            this.mo_commision = mo_commision;
        }

        public String getMo_cost() {
            return mo_cost;
        }

        public void setMo_cost(String mo_cost) {
            this.mo_cost = mo_cost;
        }

        public String getMo_status() {
            return mo_status;
        }

        public void setMo_status(String mo_status) {
            this.mo_status = mo_status;
        }

        public String getMo_gmt_start() {
            return mo_gmt_start;
        }

        public void setMo_gmt_start(String mo_gmt_start) {
            this.mo_gmt_start = mo_gmt_start;
        }

        public String getMo_gmt_accept() {
            return mo_gmt_accept;
        }

        public void setMo_gmt_accept(String mo_gmt_accept) {
            this.mo_gmt_accept = mo_gmt_accept;
        }

        public String getMo_gmt_complete() {
            return mo_gmt_complete;
        }

        public void setMo_gmt_complete(String mo_gmt_complete) {
            this.mo_gmt_complete = mo_gmt_complete;
        }

        public String getMo_gmt_create() {
            return mo_gmt_create;
        }

        public void setMo_gmt_create(String mo_gmt_create) {
            this.mo_gmt_create = mo_gmt_create;
        }

        public String getU_id() {
            return u_id;
        }

        public void setU_id(String u_id) {
            this.u_id = u_id;
        }

        public String getUsername() {
            return username;
        }

        public void setUsername(String username) {
            this.username = username;
        }

        public String getHeadimg() {
            return headimg;
        }

        public void setHeadimg(String headimg) {
            this.headimg = headimg;
        }

        public String getU_birth() {
            return u_birth;
        }

        public void setU_birth(String u_birth) {
            this.u_birth = u_birth;
        }

        public String getU_sex() {
            return u_sex;
        }

        public void setU_sex(String u_sex) {
            this.u_sex = u_sex;
        }

        public String getU_score() {
            return u_score;
        }

        public void setU_score(String u_score) {
            this.u_score = u_score;
        }

        public String getU_vstatus() {
            return u_vstatus;
        }

        public void setU_vstatus(String u_vstatus) {
            this.u_vstatus = u_vstatus;
        }

        public String getAccu_id() {
            return accu_id;
        }

        public void setAccu_id(String accu_id) {
            this.accu_id = accu_id;
        }

        public String getAccu_name() {
            return accu_name;
        }

        public void setAccu_name(String accu_name) {
            this.accu_name = accu_name;
        }

        public String getAccu_headimg() {
            return accu_headimg;
        }

        public void setAccu_headimg(String accu_headimg) {
            this.accu_headimg = accu_headimg;
        }

        public String getAccu_sex() {
            return accu_sex;
        }

        public void setAccu_sex(String accu_sex) {
            this.accu_sex = accu_sex;
        }

        public String getAccu_birth() {
            return accu_birth;
        }

        public void setAccu_birth(String accu_birth) {
            this.accu_birth = accu_birth;
        }

        public String getAccu_score() {
            return accu_score;
        }

        public void setAccu_score(String accu_score) {
            this.accu_score = accu_score;
        }
    }
}
