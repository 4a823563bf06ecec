/*
 * Holds a status string and a list of PraiseItem entries with four string fields, exposed through
 * getters and setters that store and return values unchanged.
 */
package com.evlalin.user.discover.detail;

import java.util.List;

public class PraiseEntity {

    String status;
    /**
     * Null until setData is called; the list passed in is kept by reference, not copied.
     */
    List<PraiseItem> data;

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public List<PraiseItem> getData() {
        return data;
    }

    public void setData(List<PraiseItem> data) {
        this.data = data;
    }

    /**
     * Non-static inner class, so each instance needs an enclosing PraiseEntity and is created as
     * entity.new PraiseItem().
     */
    public class PraiseItem {
        String u_id;
        String u_headimg;
        String u_name;
        String c_id;

        public String getU_id() {
            return u_id;
        }

        public void setU_id(String u_id) {
            this.u_id = u_id;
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

        public String getC_id() {
            return c_id;
        }

        public void setC_id(String c_id) {
            this.c_id = c_id;
        }
    }
}
