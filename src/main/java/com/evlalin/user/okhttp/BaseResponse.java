package com.evlalin.user.okhttp;

/**
 * The common reply: status is "success" or not. On success data is the JSON payload (a JSON
 * object arrives as LinkedTreeMap); otherwise it is a code given as a JSON string, such as "403".
 */
public class BaseResponse {
    private String status;
    private Object data;

    public String getStatus() {
        return status;
    }

    public Object getData() {
        return data;
    }
}
