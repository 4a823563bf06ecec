/*
 * Holds the reply of the diary-message query: a status string and a list of MessageItem rows. The
 * activity treats the status "success" as the only good result and passes data to the adapter. The
 * adapter reads the MessageItem fields to choose what each row shows. Every field is a String,
 * including type codes and the timestamp, so callers compare them by text such as "1", "2" or "3".
 */
package com.evlalin.user.discover.message;

import java.util.List;

/**
 * 日志消息实体
 */

public class DiaryMessageEntity {
    String status;
    /**
     * May be empty on success; the activity then clears the list and shows its empty view.
     */
    List<MessageItem> data;

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public List<MessageItem> getData() {
        return data;
    }

    public void setData(List<MessageItem> data) {
        this.data = data;
    }

    /**
     * An inner, non-static class, so each MessageItem is tied to an enclosing DiaryMessageEntity
     * instance and needs one to be constructed.
     */
    public class MessageItem {
        /**
         * Sent as the "id" extra when a row opens the detail screen.
         */
        String dy_id; //日志订单号
        /**
         * The key deleteMessage sends to remove this one message on the server.
         */
        String c_id; //评论订单号
        String u_headimg; //用户头像
        String u_name; //用户昵称
        /**
         * The adapter treats "2" as a like; any other value is shown as comment text.
         */
        String c_type; //评论类型 1:评论 2:赞
        String c_content; //评论内容
        /**
         * The adapter shows "1" as text, "2" as a picture and "3" as a video thumbnail.
         */
        String dy_type; //日志类型
        String dy_content; //文字日志内容
        /**
         * A path the adapter appends to a fixed host prefix before loading.
         */
        String dy_detail_pic; //图片日志缩略图
        /**
         * Loaded by the adapter as it stands, without a prefix.
         */
        String dy_video_pic; //视频日志缩略图
        /**
         * The adapter shows only characters 5 through 15 of this string.
         */
        String c_gmt_create; //评论时间
        String dy_anonymous; //发表日志是否匿名
        String dy_to;
        String dy_for;

        public String getDy_id() {
            return dy_id;
        }

        public void setDy_id(String dy_id) {
            this.dy_id = dy_id;
        }

        public String getC_id() {
            return c_id;
        }

        public void setC_id(String c_id) {
            this.c_id = c_id;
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

        public String getC_type() {
            return c_type;
        }

        public void setC_type(String c_type) {
            this.c_type = c_type;
        }

        public String getC_content() {
            return c_content;
        }

        public void setC_content(String c_content) {
            this.c_content = c_content;
        }

        public String getDy_type() {
            return dy_type;
        }

        public void setDy_type(String dy_type) {
            this.dy_type = dy_type;
        }

        public String getDy_content() {
            return dy_content;
        }

        public void setDy_content(String dy_content) {
            this.dy_content = dy_content;
        }

        public String getDy_detail_pic() {
            return dy_detail_pic;
        }

        public void setDy_detail_pic(String dy_detail_pic) {
            this.dy_detail_pic = dy_detail_pic;
        }

        public String getDy_video_pic() {
            return dy_video_pic;
        }

        public void setDy_video_pic(String dy_video_pic) {
            this.dy_video_pic = dy_video_pic;
        }

        public String getC_gmt_create() {
            return c_gmt_create;
        }

        public void setC_gmt_create(String c_gmt_create) {
            this.c_gmt_create = c_gmt_create;
        }

        public String getDy_anonymous() {
            return dy_anonymous;
        }

        public void setDy_anonymous(String dy_anonymous) {
            this.dy_anonymous = dy_anonymous;
        }

        public String getDy_to() {
            return dy_to;
        }

        public void setDy_to(String dy_to) {
            this.dy_to = dy_to;
        }

        public String getDy_for() {
            return dy_for;
        }

        public void setDy_for(String dy_for) {
            this.dy_for = dy_for;
        }
    }
}
