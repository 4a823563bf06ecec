package com.evlalin.user.login;

import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.content.SharedPreferences;

import com.evlalin.user.TestSupport;
import com.evlalin.user.main.MainActivity;
import com.evlalin.user.run.AppDriver;


/** Steps through the account screens that several tests take; each new phone is unused. */
public class Steps {

    public static server.Backend backend() {
        return TestSupport.backend();
    }

    /** A form POST to the backend as another client would send it; the reply's data. */
    @SuppressWarnings("unchecked")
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
                return new com.google.gson.Gson().fromJson(in, java.util.Map.class).get("data");
            }
        } catch (java.io.IOException e) {
            throw new AssertionError(e);
        }
    }

    /** Another user, registered and logged in straight at the backend: {u_id, token, ...}. */
    public static java.util.Map<String, Object> otherUser() {
        return new java.util.HashMap<>(TestSupport.login(TestSupport.register("123456"), "123456"));
    }

    public static String newPhone() {
        return TestSupport.newPhone();
    }

    public static SharedPreferences prefs() {
        return TestSupport.prefs();
    }

    /** From the launcher to the tab screen, through the first-run screen. */
    public static void startToTabs(AppDriver app) {
        TestSupport.grantPermissions();
        app.launch();
        app.wait(1000);
        assertTrue(app.screen(), app.waitForScreen(WelcomeActivity.class));
        app.click("welcome_start");
        assertTrue(app.screen(), app.waitForScreen(MainActivity.class));
    }

    /** The login screen, as a screen that needs a login opens it. */
    public static void openLogin(AppDriver app) {
        app.open(new Intent(app.top(), LoginActivity.class).putExtra("source", ""));
        assertTrue(app.waitForScreen(LoginActivity.class));
    }

    /** On the register screen: asks the backend for a code and waits for its SMS. */
    public static String requestCode(AppDriver app, String phoneField, String buttonId, String phone) {
        app.type(phoneField, phone);
        app.click(buttonId);
        server.Store store = backend().store;
        assertTrue("no SMS for " + phone, app.waitFor(() -> {
            synchronized (store) {
                return store.codes.containsKey(phone);
            }
        }));
        return backend().lastSmsCode(phone);
    }

    /** From the login screen: registers the phone and reaches the profile screen. */
    public static void register(AppDriver app, String phone, String password) {
        app.click("login_register");
        assertTrue(app.waitForScreen(RegisterActivity.class));
        String code = requestCode(app, "register_phone_input", "register_captcha_btn", phone);
        app.type("register_captcha_input", code);
        app.type("register_password_input", password);
        app.click("register_btn");
        assertTrue(app.screen(), app.waitForScreen(RegisterNextActivity.class));
    }

    /** A registered user who skipped the profile, logged in and on the tab screen. */
    public static String signedUp(AppDriver app, String password) {
        String phone = newPhone();
        startToTabs(app);
        openLogin(app);
        register(app, phone, password);
        app.click("info_next");
        app.click("btn_dialog_cancel");
        assertTrue(app.screen(), app.waitForScreen(MainActivity.class));
        return phone;
    }
}
