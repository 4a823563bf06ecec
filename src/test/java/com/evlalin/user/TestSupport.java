package com.evlalin.user;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.SharedPreferences;
import android.os.Looper;

import com.evlalin.user.login.WelcomeActivity;
import com.evlalin.user.main.MainActivity;
import com.evlalin.user.main.MyContext;
import com.evlalin.user.okhttp.ApiServer;
import com.evlalin.user.okhttp.BaseResponse;
import com.evlalin.user.okhttp.RetrofitManager;
import com.evlalin.user.run.AppDriver;
import com.evlalin.user.util.AppConfig;
import com.google.gson.internal.LinkedTreeMap;

import java.math.BigInteger;
import java.security.MessageDigest;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.BooleanSupplier;

import server.Backend;

/**
 * Test support: one replacement backend per test JVM, the app pointed at it (and through it, as the HTTP proxy, the
 * hosts it names in code), accounts made through the app's own ApiServer, and a way to wait for answers that arrive
 * on the main looper.
 */
public final class TestSupport {

    private static Backend backend;
    private static final AtomicInteger PHONES = new AtomicInteger(1000);

    private TestSupport() {
    }

    public static synchronized Backend backend() {
        if (backend == null) {
            try {
                backend = Backend.start(0);
            } catch (Exception e) {
                throw new AssertionError(e);
            }
        }
        System.setProperty("app.base_url", "http://127.0.0.1:" + backend.getPort() + "/");
        System.setProperty("http.proxyHost", "127.0.0.1");  // the hosts the app names in code; 127.* stays direct
        System.setProperty("http.proxyPort", String.valueOf(backend.getPort()));
        return backend;
    }

    /** The permissions the app asks for, as a person who granted them before. */
    public static void grantPermissions() {
        shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).grantPermissions(
                "android.permission.ACCESS_FINE_LOCATION", "android.permission.ACCESS_COARSE_LOCATION",
                "android.permission.CAMERA", "android.permission.READ_EXTERNAL_STORAGE",
                "android.permission.WRITE_EXTERNAL_STORAGE", "android.permission.READ_PHONE_STATE");
    }

    /** The app from its launcher, past the first-run screen if it shows. */
    public static AppDriver start(AppDriver app) {
        app.launch();
        app.wait(1000);
        if (app.top() instanceof WelcomeActivity) {
            app.click("welcome_start");
        }
        return app;
    }

    /** The same with the permissions given, up to the tab screen. */
    public static AppDriver startToTabs(AppDriver app) {
        grantPermissions();
        start(app);
        assertTrue(app.screen(), app.waitForScreen(MainActivity.class));
        return app;
    }

    /** A phone number no other test has used. */
    public static String newPhone() {
        return "1380000" + PHONES.incrementAndGet();
    }

    public static String md5(String text) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes("UTF-8"));
            return String.format("%032x", new BigInteger(1, digest));
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    public static ApiServer api() {
        backend();
        return RetrofitManager.getInstance().createReq(ApiServer.class);
    }

    /** Registers a new account through the server (code from the SMS log) and returns its phone. */
    public static String register(String password) {
        String phone = newPhone();
        ok(api().getVerifyCode(phone, "1").toBlocking().first());
        Map<String, String> map = new HashMap<>();
        map.put("u_mobile", phone);
        map.put("u_password", md5(password));
        map.put("msg", backend().lastSmsCode(phone));
        map.put("u_district", "");
        ok(api().register(map).toBlocking().first());
        return phone;
    }

    /** Logs in through the server and stores the prefs as LoginActivity does; returns the login data. */
    @SuppressWarnings("unchecked")
    public static LinkedTreeMap<String, String> login(String phone, String password) {
        Map<String, String> map = new HashMap<>();
        map.put("u_mobile", phone);
        map.put("u_password", md5(password));
        BaseResponse response = ok(api().login(map).toBlocking().first());
        LinkedTreeMap<String, String> data = (LinkedTreeMap<String, String>) response.getData();
        MyContext.getInstance().getSharedPreferences().edit()
                .putString(AppConfig.USER_ID, data.get("u_id"))
                .putString(AppConfig.LOGIN_PHONE, phone)
                .putString(AppConfig.USER_TOKEN, data.get("token"))
                .putString(AppConfig.USER_CERTIFY_STATUS, data.get("u_vstatus"))
                .putString(AppConfig.IS_PAYPASS_SET, data.get("set"))
                .putString(AppConfig.CHAT_TOKEN, data.get("chat_token"))
                .putString(AppConfig.IS_LOGINING, AppConfig.HAS_LOGINED)
                .putString(AppConfig.IS_FIRST_LOGIN, AppConfig.NOT_FIRST)
                .commit();
        return data;
    }

    /** A new account, logged in: its user id. */
    public static String newUser() {
        return login(register("123456"), "123456").get("u_id");
    }

    /** A form POST to the backend as another client would send it; the reply's data. */
    public static Object post(String path, String... fields) {
        try {
            StringBuilder body = new StringBuilder();
            for (int i = 0; i < fields.length; i += 2) {
                body.append(i == 0 ? "" : "&").append(java.net.URLEncoder.encode(fields[i], "UTF-8"))
                        .append('=').append(java.net.URLEncoder.encode(fields[i + 1], "UTF-8"));
            }
            java.net.HttpURLConnection http = (java.net.HttpURLConnection)
                    new java.net.URL("http://127.0.0.1:" + backend().getPort() + "/" + path).openConnection();
            http.setDoOutput(true);
            http.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            http.getOutputStream().write(body.toString().getBytes("UTF-8"));
            try (java.io.Reader in = new java.io.InputStreamReader(http.getInputStream(), "UTF-8")) {
                return new com.google.gson.Gson().fromJson(in, Map.class).get("data");
            }
        } catch (java.io.IOException e) {
            throw new AssertionError(e);
        }
    }

    /** Another user, registered at the backend: {u_id, token, chat_token}. */
    @SuppressWarnings("unchecked")
    public static Map<String, Object> otherUser() {
        String phone = newPhone();
        post("appapi/register/sendMsg", "u_mobile", phone, "type", "1");
        return (Map<String, Object>) post("appapi/register/do_register", "u_mobile", phone,
                "u_password", "x", "msg", backend().lastSmsCode(phone), "u_district", "");
    }

    /** The fields the app sends with every request, for this user. */
    public static Map<String, String> auth(Map<String, String> who) {
        Map<String, String> map = new HashMap<>();
        map.put("u_id", who.get("u_id"));
        map.put("token", who.get("token"));
        return map;
    }

    public static SharedPreferences prefs() {
        return MyContext.getInstance().getSharedPreferences();
    }

    public static BaseResponse ok(BaseResponse response) {
        if (!"success".equals(response.getStatus())) {
            throw new AssertionError("server answered " + response.getStatus() + " " + response.getData());
        }
        return response;
    }

    /** Runs the main looper until the condition holds (answers from the server arrive there). */
    public static void idleUntil(BooleanSupplier condition) {
        long deadline = System.currentTimeMillis() + 10000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > deadline) {
                throw new AssertionError("timed out waiting");
            }
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }
}
