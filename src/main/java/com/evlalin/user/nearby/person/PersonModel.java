/*
 * Holds one profile response: a status string plus a nested record of a person's profile fields.
 * Nothing here assigns the fields; they are package-private and only read back through getters,
 * with no setters. Most values, including age, follower count, score and login time, are kept as
 * text, so callers needing numbers must parse them. The label lists reuse InfoLabel, and the diary
 * lists hold plain strings.
 */
package com.evlalin.user.nearby.person;

import com.evlalin.user.personal.info.InfoLabel;

import java.util.List;

public class PersonModel {
     String status;
     PersonInfo data;

    public String getStatus() {
        return status;
    }

    public PersonInfo getData() {
        return data;
    }

    /**
     * Every field is a String except concern and the five lists, and all keep Java defaults until
     * filled: null for references and false for concern.
     */
    public static class PersonInfo{
        String u_id;
        String u_headimg;
        String u_vstatus;
        String u_name;
        String u_degree;
        String u_sex;
        String u_age;
        String follower_count;
        String logintime;
        String dis;
        /**
         * Read through isConcern, the boolean getter form; it stays false when never set.
         */
        boolean concern;
        String oname;
        String omobile;
        String u_signature;
        /**
         * The list getters hand back the stored list itself, not a copy, so a caller's changes to
         * it show in this record.
         */
        List<String> diary;
        List<String> bdiary;
        List<InfoLabel> u_mission;
        List<InfoLabel> u_character;
        List<InfoLabel> u_hobby;
        String u_hometown;
        String u_company;
        String u_score;
        String u_district;
        String u_aylid;

        public String getU_id() {
            return u_id;
        }

        public String getU_headimg() {
            return u_headimg;
        }

        public String getU_vstatus() {
            return u_vstatus;
        }

        public String getU_name() {
            return u_name;
        }

        public String getU_degree() {
            return u_degree;
        }

        public String getU_sex() {
            return u_sex;
        }

        public String getU_age() {
            return u_age;
        }

        public String getFollower_count() {
            return follower_count;
        }

        public String getLogintime() {
            return logintime;
        }

        public String getDis() {
            return dis;
        }

        public boolean isConcern() {
            return concern;
        }

        public String getOname() {
            return oname;
        }

        public String getOmobile() {
            return omobile;
        }

        public String getU_signature() {
            return u_signature;
        }

        /**
         * Null until assigned, so callers must check before iterating.
         */
        public List<InfoLabel> getU_mission() {
            return u_mission;
        }

        public List<InfoLabel> getU_character() {
            return u_character;
        }

        public List<InfoLabel> getU_hobby() {
            return u_hobby;
        }

        public String  getU_hometown() {
            return u_hometown;
        }

        public List<String> getDiary() {
            return diary;
        }

        public List<String>  getBdiary() {
            return bdiary;
        }

        public String  getU_score() {
            return u_score;
        }

        public String getU_district() {
            return u_district;
        }

        public String  getU_aylid() {
            return u_aylid;
        }

        public String getU_company() {
            return u_company;
        }
    }

}
