/*
 * Holds the reply to the withdrawal-history query: a status string and a list of records. Each
 * record's amount fields use the same keys that WithdrawActivity sends (wo_money, wo_money_del,
 * wo_money_have), plus an id and a creation time. All values are strings, and WithdrawAdapter
 * writes them into text views unchanged.
 */
package com.evlalin.user.personal.wallet;

import java.util.List;

public class WithdrawEntity {
    /**
     * Compared with "success" by WithdrawDetailActivity before the list is used.
     */
    String status;
    /**
     * May be null; showWithdrawDetail counts null as an empty page.
     */
    List<WithdrawModel> data;

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public List<WithdrawModel> getData() {
        return data;
    }

    public void setData(List<WithdrawModel> data) {
        this.data = data;
    }

    public static class WithdrawModel {
        String wo_id;
        String wo_money;
        String wo_money_del;
        String wo_money_have;
        String gmt_create;

        public String getWo_id() {
            return wo_id;
        }

        public void setWo_id(String wo_id) {
            this.wo_id = wo_id;
        }

        public String getWo_money() {
            return wo_money;
        }

        public void setWo_money(String wo_money) {
            this.wo_money = wo_money;
        }

        public String getWo_money_del() {
            return wo_money_del;
        }

        public void setWo_money_del(String wo_money_del) {
            this.wo_money_del = wo_money_del;
        }

        public String getWo_money_have() {
            return wo_money_have;
        }

        public void setWo_money_have(String wo_money_have) {
            this.wo_money_have = wo_money_have;
        }

        public String getGmt_create() {
            return gmt_create;
        }

        public void setGmt_create(String gmt_create) {
            this.gmt_create = gmt_create;
        }
    }
}
