/*
 * Plain data holder for a response made of a status string and a list of nested records, each
 * record keeping nine string fields. Every member is a bare getter or setter with no checks or
 * conversion, so whatever text the parser puts in, including null, is handed back unchanged.
 */
package com.evlalin.user.personal.wallet;

import java.util.List;

public class IncomeEntity {

    /**
     * Fields are package-private, so code in the same package can read or write them directly
     * without the accessors.
     */
    String status;
    /**
     * Stays null until a setter or parser fills it; callers looping over it must handle that case.
     */
    List<IncomeModel> data;

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public List<IncomeModel> getData() {
        return data;
    }

    public void setData(List<IncomeModel> data) {
        this.data = data;
    }


    /**
     * Static nested, so instances need no enclosing IncomeEntity and can be built on their own by
     * a parser or by code in the package.
     */
    public static class IncomeModel {

        String t_id;
        String u_id;
        String mo_id;
        String t_title;
        String t_inout;
        String t_commision;
        String t_cost;
        String t_type;
        String t_gmt_create;

        public String getT_id() {
            return t_id;
        }

        public void setT_id(String t_id) {
            this.t_id = t_id;
        }

        public String getU_id() {
            return u_id;
        }

        public void setU_id(String u_id) {
            this.u_id = u_id;
        }

        public String getMo_id() {
            return mo_id;
        }

        public void setMo_id(String mo_id) {
            this.mo_id = mo_id;
        }

        public String getT_title() {
            return t_title;
        }

        public void setT_title(String t_title) {
            this.t_title = t_title;
        }

        public String getT_inout() {
            return t_inout;
        }

        public void setT_inout(String t_inout) {
            this.t_inout = t_inout;
        }

        public String getT_commision() {
            return t_commision;
        }

        public void setT_commision(String t_commision) {
            this.t_commision = t_commision;
        }

        public String getT_cost() {
            return t_cost;
        }

        public void setT_cost(String t_cost) {
            this.t_cost = t_cost;
        }

        public String getT_type() {
            return t_type;
        }

        public void setT_type(String t_type) {
            this.t_type = t_type;
        }

        public String getT_gmt_create() {
            return t_gmt_create;
        }

        public void setT_gmt_create(String t_gmt_create) {
            this.t_gmt_create = t_gmt_create;
        }
    }
}
