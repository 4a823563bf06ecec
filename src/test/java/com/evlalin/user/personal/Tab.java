package com.evlalin.user.personal;

import com.evlalin.user.TestSupport;
import com.evlalin.user.run.AppDriver;
import com.google.gson.internal.LinkedTreeMap;

/** A logged-in user taken from the app's start to the personal tab. */
class Tab {

    static LinkedTreeMap<String, String> user;

    static AppDriver open() {
        user = TestSupport.login(TestSupport.register("123456"), "123456");
        AppDriver app = TestSupport.startToTabs(new AppDriver());
        app.click("main_tab_personal");
        return app;
    }

    static String prefsStatus() {
        return TestSupport.prefs().getString("status", "");
    }
}
