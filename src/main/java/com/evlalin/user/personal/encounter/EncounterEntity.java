/*
 * Getter-only holder of the encounter-record reply: a status and a list of Encounter entries, one
 * per person met. Every value, the count in num included, is a String, so callers parse numbers or
 * dates themselves.
 */
package com.evlalin.user.personal.encounter;

import java.util.List;

/**
 * Reply of the encounter record: a status string plus the people met in data.
 */
public class EncounterEntity {
    private String status;
    /**
     * Never assigned in this class; it stays null unless filled from outside, so callers check
     * before iterating.
     */
    private List<Encounter> data;

    public String getStatus() {
        return status;
    }

    public List<Encounter> getData() {
        return data;
    }

    /**
     * num is how many times the two met, as text.
     */
    public static class Encounter {
        private String u_id;
        private String u_headimg;
        private String u_name;
        private String u_sex;
        private String u_birth;
        private String u_company;
        private String num;
        /**
         * Kept as the String it arrived as; nothing here parses or formats it.
         */
        private String er_gmt_create;

        public String getU_id() {
            return u_id;
        }

        public String getU_headimg() {
            return u_headimg;
        }

        public String getU_name() {
            return u_name;
        }

        public String getU_sex() {
            return u_sex;
        }

        public String getU_birth() {
            return u_birth;
        }

        public String getU_company() {
            return u_company;
        }

        public String getNum() {
            return num;
        }

        public String getEr_gmt_create() {
            return er_gmt_create;
        }
    }
}
