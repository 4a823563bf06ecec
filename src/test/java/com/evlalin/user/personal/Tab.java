package com.evlalin.user.personal;

import static org.junit.Assert.assertTrue;

import com.evlalin.user.TestSupport;
import com.evlalin.user.login.WelcomeActivity;
import com.evlalin.user.main.MainActivity;
import com.evlalin.user.run.AppDriver;
import com.google.gson.internal.LinkedTreeMap;

import java.util.HashMap;
import java.util.Map;

/** A logged-in user taken from the app's start to the personal tab. */
class Tab {

    static LinkedTreeMap<String, String> user;

    static AppDriver open() {
        user = TestSupport.login(TestSupport.register("123456"), "123456");
        TestSupport.grantPermissions();
        AppDriver app = new AppDriver();
        app.launch();
        app.wait(1000);
        if (app.top() instanceof WelcomeActivity) {
            app.click("welcome_start");
        }
        assertTrue(app.screen(), app.waitForScreen(MainActivity.class));
        app.click("main_tab_personal");
        return app;
    }

    /** The fields the app sends with every request, for the logged-in user. */
    static Map<String, String> auth() {
        Map<String, String> map = new HashMap<>();
        map.put("u_id", user.get("u_id"));
        map.put("token", user.get("token"));
        return map;
    }

    static String text(AppDriver app, String id) {
        return ((android.widget.TextView) app.find(id)).getText().toString();
    }

    static String prefsStatus() {
        return TestSupport.prefs().getString("status", "");
    }
}
