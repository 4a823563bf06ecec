/*
 * Pairs a status string with one nested Register object holding user-related string fields; every
 * method is a plain getter or setter with no checks or defaults, so any field never set stays
 * null.
 */
package com.evlalin.user.login;

public class RegisterEntity {
    /**
     * Fields are package-private, so other classes in this package can read or write them directly
     * without going through the accessors.
     */
    String status ;
    Register data;
    public String getStatus() {
        return status;
    }
    public void setStatus(String status) {
        this.status = status;
    }
    public Register getData() {
        return data;
    }

    public void setData(Register data) {
        this.data = data;
    }

    /**
     * As a non-static inner class, each Register keeps a reference to an enclosing RegisterEntity,
     * and code outside this class must write outer.new Register() to create one.
     */
    public class Register {
        /**
         * Field names keep their underscores, and the accessors mirror them as getU_id,
         * setChat_token and so on rather than camel case.
         */
        String chat_token ;
        String u_id ;
        String u_name ;
        String token ;
        String u_aylid ;
        String u_headimg ;
        String set;
        String u_vstatus ;

        public String getU_id() {
            return u_id;
        }

        public void setU_id(String u_id) {
            this.u_id = u_id;
        }

        public String getToken() {
            return token;
        }

        public void setToken(String token) {
            this.token = token;
        }

        public String getU_name() {
            return u_name;
        }

        public void setU_name(String u_name) {
            this.u_name = u_name;
        }

        public String getU_aylid() {
            return u_aylid;
        }

        public void setU_aylid(String u_aylid) {
            this.u_aylid = u_aylid;
        }

        public String getU_headimg() {
            return u_headimg;
        }

        public void setU_headimg(String u_headimg) {
            this.u_headimg = u_headimg;
        }

        public String getChat_token() {
            return chat_token;
        }

        public void setChat_token(String chat_token) {
            this.chat_token = chat_token;
        }

        public String getSet() {
            return set;
        }

        public void setSet(String set) {
            this.set = set;
        }

        public String getU_vstatus() {
            return u_vstatus;
        }

        public void setU_vstatus(String u_vstatus) {
            this.u_vstatus = u_vstatus;
        }
    }


}
