/*
 * Getter-only holder of the blacklist reply: a status and a list of Blacklist entries, each with
 * an id, a head image and a name as Strings.
 */
package com.evlalin.user.personal.setting;

import java.util.List;

/**
 * Reply of the blacklist: a status string plus the blocked users in data.
 */
public class BlacklistEntity {
    private String status;
    private List<Blacklist> data;

    public String getStatus() {
        return status;
    }

    public List<Blacklist> getData() {
        return data;
    }

    public static class Blacklist {
        private String u_id;
        private String u_headimg;
        private String u_name;

        public String getU_id() {
            return u_id;
        }

        public String getU_headimg() {
            return u_headimg;
        }

        public String getU_name() {
            return u_name;
        }
    }
}
