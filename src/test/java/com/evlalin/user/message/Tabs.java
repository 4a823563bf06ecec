package com.evlalin.user.message;

import android.view.ViewGroup;
import android.widget.ListView;

import com.evlalin.user.TestSupport;
import com.evlalin.user.run.AppDriver;
import com.google.gson.internal.LinkedTreeMap;


import java.util.Map;

/** Users made through the backend, and the app taken from its start to the message or contacts tab. */
public class Tabs {

    /** A 1x1 PNG: every test user has a portrait the server serves. */
    private static final byte[] PNG = java.util.Base64.getDecoder().decode(
            "iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAYAAAAfFcSJAAAADUlEQVR42mP8z8BQDwAEhQGAhKmMIQAAAABJRU5ErkJggg==");

    /** A new user with this nickname, logged in (the app acts for the user logged in last). */
    public static LinkedTreeMap<String, String> newUser(String name) {
        LinkedTreeMap<String, String> user = TestSupport.login(TestSupport.register("123456"), "123456");
        Map<String, String> map = TestSupport.auth(user);
        map.put("u_key", "u_name");
        map.put("u_value", name);
        TestSupport.ok(TestSupport.api().personalInfoEdit(map).toBlocking().first());
        user.put("u_name", name);
        okhttp3.MultipartBody.Builder parts = new okhttp3.MultipartBody.Builder().setType(okhttp3.MultipartBody.FORM)
                .addFormDataPart("u_id", user.get("u_id")).addFormDataPart("token", user.get("token"))
                .addFormDataPart("pic1", "head.png", okhttp3.RequestBody.create(okhttp3.MediaType.parse("image/png"), PNG));
        TestSupport.ok(TestSupport.api().portraitUpdate(parts.build().parts()).toBlocking().first());
        return user;
    }

    /** Opens the app for the user logged in last, on the tab. */
    public static AppDriver open(String tab) {
        AppDriver app = TestSupport.startToTabs(new AppDriver());
        app.click(tab);
        return app;
    }

    /** a and b follow each other: friends. */
    public static void befriend(LinkedTreeMap<String, String> a, LinkedTreeMap<String, String> b) {
        follow(a, b);
        follow(b, a);
    }

    public static void follow(LinkedTreeMap<String, String> a, LinkedTreeMap<String, String> b) {
        Map<String, String> map = TestSupport.auth(a);
        map.put("cn_buid", b.get("u_id"));
        TestSupport.ok(TestSupport.api().concernHandel(map).toBlocking().first());
    }

    /** Both users report the same place, one that is b's own: each gets an encounter message about the other. */
    public static void meet(LinkedTreeMap<String, String> a, LinkedTreeMap<String, String> b) {
        String lat = String.format("%.4f", 20 + 0.1 * (Math.abs(b.get("u_id").hashCode()) % 400));
        for (LinkedTreeMap<String, String> u : java.util.Arrays.asList(a, b)) {
            Map<String, String> map = TestSupport.auth(u);
            map.put("u_latitude", lat);
            map.put("u_longitude", "120.1000");
            TestSupport.ok(TestSupport.api().showEncounter(map).toBlocking().first());
        }
    }


    /** The list a chat-SDK fragment built in code inside this container. */
    public static ListView listIn(AppDriver app, String containerId) {
        return (ListView) ((ViewGroup) app.find(containerId)).getChildAt(0);
    }
}
