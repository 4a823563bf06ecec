/*
 * Holds compile-time constants: the server addresses, a user-agreement URL built from BASE_URL,
 * the key names used for values saved in shared preferences, and payment app identifiers.
 */
package com.evlalin.user.util;

public class AppConfig {

    public static final boolean DEBUG = true;

    /**
     * BASE_URL ends with a slash, so paths such as appapi/user_agreement append directly;
     * BASE_IMG_URL has none, so a path joined to it needs its own leading slash.
     */
    public static final String BASE_URL = "http://tool.shop.example/";
    public static final String BASE_IMG_URL = "http://tool.shop.example";

    public static final String EVLALIN_PROTOCOL = BASE_URL + "appapi/user_agreement";
    //sp常量
    //登录手机号
    public static final String LOGIN_PHONE = "phone";
    /**
     * IS_FIRST_LOGIN ("is_first") and IS_FIRST ("first") are separate keys; changing the text of
     * any key leaves values saved under the old text unreadable.
     */
    public static final String IS_FIRST_LOGIN = "is_first";
    public static final String CHAT_TOKEN = "chat_token";
    //登录设置支付密码
    public static final String IS_PAYPASS_SET = "is_set";
    //定位信息
    public static final String CURRENT_LONGITUDE = "lng";
    public static final String CURRENT_LATITUDE = "lat";
    //区域id
    public static final String REGISTER_AREA = "register";
    public static final String INVITE_AREA = "invite";

    public static final String USER_AYLID = "aylid";
    public static final String USER_CERTIFY_STATUS = "status";

    public static final String USER_ID = "user_id";
    public static final String USER_TOKEN = "user_token";

    public static final String IS_FIRST = "first";
    public static final String NOT_FIRST = "no_first";

    public static final String HAS_LOGINED = "logined";
    public static final String NOT_LOGIN = "no_login";

    //    推送cid
    public static final String GE_TUI_CID = "cid";
    //    登录状态
    public static final String IS_LOGINING = "is_login";

    /**
     * Holds the seconds left on the verification-code countdown, rewritten by RegisterCodeTimer on
     * each tick.
     */
    public static final String DOWN_TIME = "time";
    //    消息提示
    public static final String NOTIFY_SOUND = "sound";
    public static final String NOTIFY_VIBRATE = "vibrate";
    public static final String NOTIFY_UNPERTURBED = "unperturbed";


    public static final String WX_APP_ID = "YOUR_WX_APP_ID";
    public static final String ALIPAY_APP_ID = "YOUR_ALIPAY_APP_ID";
    public static final String ALIPAY_PID = "YOUR_ALIPAY_PID";

}
