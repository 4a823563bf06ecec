/*
 * Holds a status string and a list of comment items, each item carrying only string fields that
 * plain getters and setters read and write with no checks or conversion.
 */
package com.evlalin.user.discover.detail;

import java.util.List;

public class CommentEntity {

    /**
     * Stays null until setData is called, so code that reads getData before it is filled must
     * handle null; an empty list is kept as given.
     */
    List<CommentItem> data;
    String status;

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public List<CommentItem> getData() {
        return data;
    }

    public void setData(List<CommentItem> data) {
        this.data = data;
    }

    /**
     * A non-static inner class, so each instance is tied to an enclosing CommentEntity; creating
     * one outside that class needs an outer instance, as in outer.new CommentItem().
     */
    public class CommentItem {
        String c_id;
        /**
         * Kept as the raw string received; nothing here parses it as a date, so any formatting is
         * left to the reader.
         */
        String c_gmt_create;
        String c_content;
        String ru_headimg;
        String ru_name;
        String ru_id;
        String su_id;
        String su_headimg;
        String su_name;

        public String getSu_id() {
            return su_id;
        }

        public void setSu_id(String su_id) {
            this.su_id = su_id;
        }

        public String getSu_headimg() {
            return su_headimg;
        }

        public void setSu_headimg(String su_headimg) {
            this.su_headimg = su_headimg;
        }

        public String getSu_name() {
            return su_name;
        }

        public void setSu_name(String su_name) {
            this.su_name = su_name;
        }

        public String getRu_id() {
            return ru_id;
        }

        public void setRu_id(String ru_id) {
            this.ru_id = ru_id;
        }

        public String getRu_headimg() {
            return ru_headimg;
        }

        public void setRu_headimg(String ru_headimg) {
            this.ru_headimg = ru_headimg;
        }

        public String getRu_name() {
            return ru_name;
        }

        public void setRu_name(String ru_name) {
            this.ru_name = ru_name;
        }

        public String getC_content() {
            return c_content;
        }

        public void setC_content(String c_content) {
            this.c_content = c_content;
        }

        public String getC_gmt_create() {
            return c_gmt_create;
        }

        public void setC_gmt_create(String c_gmt_create) {
            this.c_gmt_create = c_gmt_create;
        }

        public String getC_id() {

            return c_id;
        }

        public void setC_id(String c_id) {
            this.c_id = c_id;
        }
    }
}
