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

    public static String newPhone() {
        return TestSupport.newPhone();
    }

    public static SharedPreferences prefs() {
        return TestSupport.prefs();
    }

    /** From the launcher to the tab screen, through the first-run screen. */
    public static void startToTabs(AppDriver app) {
        backend();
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
        if (!app.find(buttonId).isEnabled()) {
            app.wait(60000); // the countdown of the last code
        }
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
