package com.evlalin.user.personal.invite;

/**
 * Reply of the invitation page: a status string plus the own code, how many were invited, the
 * commission earned and the inviter's code already bound ("" if none).
 */
public class InviteEntity {
    private String status;
    private InviteModel data;

    public String getStatus() {
        return status;
    }

    public InviteModel getData() {
        return data;
    }

    public static class InviteModel {
        private String u_rcode;
        private String num;
        private String money;
        private String p_code;

        public String getU_rcode() {
            return u_rcode;
        }

        public String getNum() {
            return num;
        }

        public String getMoney() {
            return money;
        }

        public String getP_code() {
            return p_code;
        }
    }
}
