/*
 * Holds a status string and an Info object carrying profile fields. Every scalar field, including
 * age, score and the follow counts, is kept as a string, and the three label groups are lists of
 * InfoLabel. Each field has a plain getter and setter with no checks, so any field left unset
 * stays null.
 */
package com.evlalin.user.personal.info;

import java.util.List;

public class InfoEntity {
    /**
     * Status text; elsewhere in this package responses are compared against "success".
     */
    String status;
    /**
     * Profile payload; null until set.
     */
    Info data;

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public Info getData() {
        return data;
    }

    public void setData(Info data) {
        this.data = data;
    }

    /**
     * Inner, non-static class, so each Info instance is bound to an enclosing InfoEntity; creating
     * one directly needs an entity instance, as in entity.new Info().
     */
    public class Info {
        /**
         * Age is stored as a string, so callers must parse it before comparing or doing
         * arithmetic.
         */
        String u_age;
        String u_score;
        String u_headimg;
        String u_name;
        String u_sex;
        String u_constellation;
        String u_hometown;
        String u_signature;
        String u_aylid;
        String u_delstatus;
        /**
         * Counts are strings too, such as "12"; converting one with Integer.parseInt throws
         * NumberFormatException on null or non-numeric text.
         */
        String follow_count;
        String follower_count;
        String u_company;
        String u_birth;

        /**
         * Label groups hold InfoLabel objects, the same type LabelEditActivity reads titles from
         * with getCate_title and returns as its result list.
         */
        List<InfoLabel> u_character;
        List<InfoLabel> u_hobby;
        List<InfoLabel> u_mission;

        public String getU_age() {
            return u_age;
        }

        public void setU_age(String u_age) {
            this.u_age = u_age;
        }

        public String getU_score() {
            return u_score;
        }

        public void setU_score(String u_score) {
            this.u_score = u_score;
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

        public String getU_hometown() {
            return u_hometown;
        }

        public void setU_hometown(String u_hometown) {
            this.u_hometown = u_hometown;
        }

        public String getU_signature() {
            return u_signature;
        }

        public void setU_signature(String u_signature) {
            this.u_signature = u_signature;
        }

        public String getU_aylid() {
            return u_aylid;
        }

        public void setU_aylid(String u_aylid) {
            this.u_aylid = u_aylid;
        }

        public String getU_constellation() {
            return u_constellation;
        }

        public void setU_constellation(String u_constellation) {
            this.u_constellation = u_constellation;
        }

        public String getU_company() {
            return u_company;
        }

        public void setU_company(String u_company) {
            this.u_company = u_company;
        }

        public String getU_delstatus() {
            return u_delstatus;
        }

        public void setU_delstatus(String u_delstatus) {
            this.u_delstatus = u_delstatus;
        }

        /**
         * List getters return the held reference itself, so changing the returned list changes
         * this entity.
         */
        public List<InfoLabel> getU_character() {
            return u_character;
        }

        public void setU_character(List<InfoLabel> u_character) {
            this.u_character = u_character;
        }

        public List<InfoLabel> getU_hobby() {
            return u_hobby;
        }

        public void setU_hobby(List<InfoLabel> u_hobby) {
            this.u_hobby = u_hobby;
        }

        public List<InfoLabel> getU_mission() {
            return u_mission;
        }

        public void setU_mission(List<InfoLabel> u_mission) {
            this.u_mission = u_mission;
        }

        public String getFollow_count() {
            return follow_count;
        }

        public void setFollow_count(String follow_count) {
            this.follow_count = follow_count;
        }

        public String getFollower_count() {
            return follower_count;
        }

        public void setFollower_count(String follower_count) {
            this.follower_count = follower_count;
        }
    }

}
