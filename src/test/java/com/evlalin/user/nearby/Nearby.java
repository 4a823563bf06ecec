package com.evlalin.user.nearby;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;

import com.evlalin.user.TestSupport;
import com.evlalin.user.login.WelcomeActivity;
import com.evlalin.user.main.MainActivity;
import com.evlalin.user.run.AppDriver;
import com.google.gson.internal.LinkedTreeMap;

import org.robolectric.RuntimeEnvironment;

import java.util.HashMap;
import java.util.Map;

/** A logged-in user taken from the app's start to the nearby tab (the first tab). */
class Nearby {

    static LinkedTreeMap<String, String> user;

    /** The nearby tab with the storage, location and camera permissions already given. */
    static AppDriver open() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(PERMISSIONS);
        AppDriver app = start();
        assertTrue(app.screen(), app.waitForScreen(MainActivity.class));
        return app;
    }

    static final String[] PERMISSIONS = {Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.CAMERA};

    static AppDriver start() {
        user = TestSupport.login(TestSupport.register("123456"), "123456");
        AppDriver app = new AppDriver();
        app.launch();
        app.wait(1000);
        if (app.top() instanceof WelcomeActivity) {
            app.click("welcome_start");
        }
        return app;
    }

    /** Another account, logged in on the server only, standing at lat/lng. */
    static LinkedTreeMap<String, String> other(String lat, String lng) {
        LinkedTreeMap<String, String> saved = user;
        String phone = TestSupport.register("123456");
        Map<String, String> map = new HashMap<>();
        map.put("u_mobile", phone);
        map.put("u_password", TestSupport.md5("123456"));
        @SuppressWarnings("unchecked")
        LinkedTreeMap<String, String> data = (LinkedTreeMap<String, String>) TestSupport.ok(TestSupport.api().login(map).toBlocking().first()).getData();
        Map<String, String> pos = auth(data);
        pos.put("u_latitude", lat);
        pos.put("u_longitude", lng);
        TestSupport.ok(TestSupport.api().showEncounter(pos).toBlocking().first());
        user = saved;
        return data;
    }

    static Map<String, String> auth(Map<String, String> who) {
        Map<String, String> map = new HashMap<>();
        map.put("u_id", who.get("u_id"));
        map.put("token", who.get("token"));
        return map;
    }

    static String text(AppDriver app, String id) {
        return ((android.widget.TextView) app.find(id)).getText().toString();
    }
}
