package com.evlalin.user.discover.banner;

/**
 * Reply of an order creation or a payment request: a status string plus data.
 * An order carries its id and type; a WeChat prepay carries return_code, return_msg and the fields
 * of the pay request; an Alipay request carries the order string in sign.
 */
public class EnrollEntity {
    private String status;
    private EnrollModel data;

    public String getStatus() {
        return status;
    }

    public EnrollModel getData() {
        return data;
    }

    public static class EnrollModel {
        private String id;
        private String type;
        private String return_code;
        private String return_msg;
        private String appid;
        private String mch_id;
        private String prepay_id;
        private String nonce_str;
        private String sign;

        public String getId() {
            return id;
        }

        public String getType() {
            return type;
        }

        public String getReturn_code() {
            return return_code;
        }

        public String getReturn_msg() {
            return return_msg;
        }

        public String getAppid() {
            return appid;
        }

        public String getMch_id() {
            return mch_id;
        }

        public String getPrepay_id() {
            return prepay_id;
        }

        public String getNonce_str() {
            return nonce_str;
        }

        public String getSign() {
            return sign;
        }
    }
}
