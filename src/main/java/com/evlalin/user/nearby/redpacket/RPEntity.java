/*
 * Holds the red packet detail reply. RPDetail pairs the sender Person with the list of grabs, one
 * RPList each. Every count, amount and time is kept as a string, so any arithmetic or sorting
 * needs parsing first.
 */
package com.evlalin.user.nearby.redpacket;

import java.util.List;

/**
 * Reply of a red packet's details: a status string plus the sender and the grabs in data.
 */
public class RPEntity {
    private String status;
    /**
     * Null when the reply has no data object.
     */
    private RPDetail data;

    public String getStatus() {
        return status;
    }

    public RPDetail getData() {
        return data;
    }

    public static class RPDetail {
        private Person host;
        /**
         * Empty or null when no one has grabbed yet, depending on what the reply carries.
         */
        private List<RPList> list;

        public Person getHost() {
            return host;
        }

        public List<RPList> getList() {
            return list;
        }

        /**
         * The sender, the remark and how many packets and how much money are taken of the total.
         */
        public static class Person {
            private String u_id;
            private String u_headimg;
            private String u_name;
            private String remarks;
            /**
             * With taken "3" and total "10", three of ten packets are opened; both are strings.
             */
            private String taken;
            private String total;
            /**
             * Money amounts stay strings, so they keep the server's own decimal form.
             */
            private String takenMoney;
            private String totalMoney;

            public String getU_id() {
                return u_id;
            }

            public String getU_headimg() {
                return u_headimg;
            }

            public String getU_name() {
                return u_name;
            }

            public String getRemarks() {
                return remarks;
            }

            public String getTaken() {
                return taken;
            }

            public String getTotal() {
                return total;
            }

            public String getTakenMoney() {
                return takenMoney;
            }

            public String getTotalMoney() {
                return totalMoney;
            }
        }

        /**
         * One grab: who took how much, and when ("yyyy-MM-dd HH:mm:ss").
         */
        public static class RPList {
            private String u_id;
            private String u_headimg;
            private String u_name;
            /**
             * To sort or compare grabs by time, parse this with the pattern noted above instead of
             * comparing raw text.
             */
            private String rp_gmt_create;
            /**
             * The amount this user received, as sent by the server.
             */
            private String rp_money;

            public String getU_id() {
                return u_id;
            }

            public String getU_headimg() {
                return u_headimg;
            }

            public String getU_name() {
                return u_name;
            }

            public String getRp_gmt_create() {
                return rp_gmt_create;
            }

            public String getRp_money() {
                return rp_money;
            }
        }
    }
}
