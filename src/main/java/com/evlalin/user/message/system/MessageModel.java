/*
 * Holds the message list reply. Fields are named after the reply's keys, and most have only
 * getters, so their values come from deserialization. Title, content and time also have setters,
 * so callers can overwrite what a row shows. delete and select start false for each parsed message
 * and carry list state.
 */
package com.evlalin.user.message.system;

import java.util.List;

/**
 * Reply of the message list: a status string plus the messages in data.
 */
public class MessageModel {
    private String status;
    /**
     * Null when the reply carries no data key.
     */
    private List<Message> data;

    public String getStatus() {
        return status;
    }

    public List<Message> getData() {
        return data;
    }

    /**
     * m_type: "1" order, "2" red packet, "3" system, "4" encounter; o_id is the order or red packet.
     * delete and select are the list's edit state, not in the reply.
     */
    public static class Message {
        private String m_id;
        private String m_title;
        private String m_content;
        /**
         * Kept as the text the server sent; nothing here parses it.
         */
        private String gmt_create;
        /**
         * Compare it with equals against the string codes, not as a number.
         */
        private String m_type;
        private String m_cate;
        private String o_id;
        private String mo_status;
        /**
         * Null when the reply has no user object for this message.
         */
        private User user;
        /**
         * Java's default false until the list sets it.
         */
        private boolean delete;
        /**
         * Also false by default, so a freshly loaded list starts with nothing chosen.
         */
        private boolean select;

        public String getM_id() {
            return m_id;
        }

        public String getM_title() {
            return m_title;
        }

        public void setM_title(String m_title) {
            this.m_title = m_title;
        }

        public String getM_content() {
            return m_content;
        }

        public void setM_content(String m_content) {
            this.m_content = m_content;
        }

        public String getGmt_create() {
            return gmt_create;
        }

        public void setGmt_create(String gmt_create) {
            this.gmt_create = gmt_create;
        }

        public String getM_type() {
            return m_type;
        }

        public String getM_cate() {
            return m_cate;
        }

        public String getO_id() {
            return o_id;
        }

        public String getMo_status() {
            return mo_status;
        }

        public User getUser() {
            return user;
        }

        public boolean isDelete() {
            return delete;
        }

        public void setDelete(boolean delete) {
            this.delete = delete;
        }

        public boolean isSelect() {
            return select;
        }

        public void setSelect(boolean select) {
            this.select = select;
        }

        /**
         * The sender's profile fields, all kept as strings, so birth and score need parsing before
         * any arithmetic.
         */
        public static class User {
            private String u_id;
            private String u_name;
            private String u_headimg;
            private String u_sex;
            private String u_birth;
            private String u_score;

            public String getU_id() {
                return u_id;
            }

            public String getU_name() {
                return u_name;
            }

            public String getU_headimg() {
                return u_headimg;
            }

            public String getU_sex() {
                return u_sex;
            }

            public String getU_birth() {
                return u_birth;
            }

            public String getU_score() {
                return u_score;
            }
        }
    }
}
