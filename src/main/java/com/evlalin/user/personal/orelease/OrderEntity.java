/*
 * Holds the parsed reply of an order list request: a status string and a list of order items. Each
 * item also reports a view type, so a multi-layout list adapter can choose its row layout. The
 * type is an ordinary settable field. The list fragment sets it on every item before the adapter
 * binds rows, and the adapter maps the two constants below to its two layouts.
 */
package com.evlalin.user.personal.orelease;

import com.chad.library.adapter.base.entity.MultiItemEntity;

import java.util.List;

public class OrderEntity {
    private String status;
    /**
     * Item list of the reply; callers read its size directly once the status says success, so it
     * must not be null in that case.
     */
    private List<OrderItem> data;

    /**
     * View-type values returned by getItemType: 1 selects the row with only a cancel button, 2 the
     * row with acceptor details and action buttons.
     */
    public static final int ORDER_HANDLE_NO = 1;
    public static final int ORDER_HANDLE = 2;

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public List<OrderItem> getData(){
        return data;
    }

    public void setData(List<OrderItem> data) {
        this.data = data;
    }

    /**
     * One order row. Every value is stored as a string and shown as given, including money, score
     * and the start time; the adapter compares the status and sex fields to string codes, not
     * numbers.
     */
    public static class OrderItem implements MultiItemEntity {
        String acc_birth;
        String acc_headimg;
        String acc_name;
        String acc_score;
        String acc_sex;
        String acc_uid;
        String cate_title;
        String headimg;
        String mo_area;
        String mo_detail;
        String mo_gmt_start;
        String mo_id;
        String mo_type;
        String mo_status;
        String money;
        String u_id;
        String username;

        public int getType() {
            return type;
        }

        public void setType(int type) {
            this.type = type;
        }

        /**
         * Row layout selector, which is 0 until set; getItemType reads it directly.
         */
        public int type;


        public String getMo_id() {
            return mo_id;
        }

        public void setMo_id(String mo_id) {
            this.mo_id = mo_id;
        }

        public String getMo_type() {
            return mo_type;
        }

        public void setMo_type(String mo_type) {
            this.mo_type = mo_type;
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

        public String getMoney() {
            return money;
        }

        public void setMoney(String money) {
            this.money = money;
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

        public String getU_id() {
            return u_id;
        }

        public void setU_id(String u_id) {
            this.u_id = u_id;
        }

        public String getHeadimg() {return headimg; }

        public void setHeadimg(String headimg) {this.headimg = headimg;}

        public String getUsername() {
            return username;
        }

        public void setUsername(String username) {
            this.username = username;
        }

        public String getAcc_uid() { return acc_uid; }

        public void setAcc_uid(String acc_uid) { this.acc_uid = acc_uid; }

        public String getAcc_name() {
            return acc_name;
        }

        public void setAcc_name(String acc_name) {
            this.acc_name = acc_name;
        }

        public String getAcc_sex() { return acc_sex; }

        public void setAcc_sex(String acc_sex) { this.acc_sex = acc_sex; }

        public String getAcc_birth() {return acc_birth; }

        public void setAcc_birth(String acc_birth) {this.acc_birth = acc_birth; }

        public String getAcc_score() {return acc_score; }

        public void setAcc_score(String acc_score) {this.acc_score = acc_score;}

        public String getAcc_headimg() {return acc_headimg; }

        public void setAcc_headimg(String acc_headimg) {this.acc_headimg = acc_headimg; }

        /**
         * Returns the same value as getType, so the type set before binding decides which
         * registered layout is inflated.
         */
        @Override
        public int getItemType() {
            return type;
        }
    }

}
