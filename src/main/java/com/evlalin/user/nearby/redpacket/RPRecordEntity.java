/*
 * Holds the rpRecord response: a status string compared with "success", and a data block. The data
 * block holds a host header (name, avatar URL, total count, total money) and the list of record
 * rows. All values are strings and are displayed as they are. Each row implements MultiItemEntity,
 * and its item type is the int type field that RPRecordActivity sets after each response;
 * RPRecordAdapter uses it to choose a row layout.
 */
package com.evlalin.user.nearby.redpacket;

import com.chad.library.adapter.base.entity.MultiItemEntity;

import java.util.List;

public class RPRecordEntity {
    /**
     * These are adapter view types, not the request type strings: request type "1" (received) maps
     * to RP_RECEIVE = 2, and "2" (sent) maps to RP_SEND = 1.
     */
    public static final int RP_RECEIVE = 2;
    public static final int RP_SEND = 1;
    String status;
    Record data;

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public Record getData() {
        return data;
    }

    public void setData(Record data) {
        this.data = data;
    }

    /**
     * This is an inner, not static, class, so a Record instance needs an enclosing RPRecordEntity;
     * the same holds for its own inner classes.
     */
    public class Record {
        Header host;
        List<RecordList> list;

        public Header getHost() {
            return host;
        }

        public void setHost(Header host) {
            this.host = host;
        }

        public List<RecordList> getList() {
            return list;
        }

        public void setList(List<RecordList> list) {
            this.list = list;
        }

        public class RecordList implements MultiItemEntity {
            public int getType() {
                return type;
            }

            public void setType(int type) {
                this.type = type;
            }

            /**
             * mo_id is passed to RPDetailActivity, send_name and cate feed the received layout,
             * and mo_num and taken_num form the sent count.
             */
            String mo_id, date, cost, send_name, cate;
            String mo_use, mo_num, taken_num;
            /**
             * Defaults to 0 until set, which matches neither RP_RECEIVE nor RP_SEND.
             */
            public int type;

            public String getMo_id() {
                return mo_id;
            }

            public void setMo_id(String mo_id) {
                this.mo_id = mo_id;
            }

            public String getDate() {
                return date;
            }

            public void setDate(String date) {
                this.date = date;
            }

            public String getCost() {
                return cost;
            }

            public void setCost(String cost) {
                this.cost = cost;
            }

            public String getSend_name() {
                return send_name;
            }

            public void setSend_name(String send_name) {
                this.send_name = send_name;
            }

            public String getCate() {
                return cate;
            }

            public void setCate(String cate) {
                this.cate = cate;
            }

            public String getMo_use() {
                return mo_use;
            }

            public void setMo_use(String mo_use) {
                this.mo_use = mo_use;
            }

            public String getMo_num() {
                return mo_num;
            }

            public void setMo_num(String mo_num) {
                this.mo_num = mo_num;
            }

            public String getTaken_num() {
                return taken_num;
            }

            public void setTaken_num(String taken_num) {
                this.taken_num = taken_num;
            }

            /**
             * Returns the same value as getType, so setType decides which layout the adapter uses.
             */
            @Override
            public int getItemType() {
                return type;
            }
        }

        /**
         * Fills the activity's list header, where total_money is shown with a 元 suffix.
         */
        public class Header {
            String host_name, host_headimg, total_num, total_money;

            public String getHost_name() {
                return host_name;
            }

            public void setHost_name(String host_name) {
                this.host_name = host_name;
            }

            public String getHost_headimg() {
                return host_headimg;
            }

            public void setHost_headimg(String host_headimg) {
                this.host_headimg = host_headimg;
            }

            public String getTotal_num() {
                return total_num;
            }

            public void setTotal_num(String total_num) {
                this.total_num = total_num;
            }

            public String getTotal_money() {
                return total_money;
            }

            public void setTotal_money(String total_money) {
                this.total_money = total_money;
            }
        }
    }
}
