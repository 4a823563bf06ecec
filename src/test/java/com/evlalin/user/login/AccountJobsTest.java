/*
 * Runs the account flows end to end against the test backend: first start, registration with a
 * full profile, password login, SMS-code login and the agreement page. Each test starts the
 * backend and a fresh driver, uses Steps for the shared navigation, then checks the screen
 * reached, the prefs the app wrote and the backend's user record.
 */
package com.evlalin.user.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.graphics.Bitmap;
import android.widget.TextView;

import com.evlalin.user.main.MainActivity;
import com.evlalin.user.run.AppDriver;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import server.Store;

/** The account jobs, each from the app's start against the backend. */
@RunWith(RobolectricTestRunner.class)
public class AccountJobsTest {
    private AppDriver app;

    @Before
    public void setUp() {
        Steps.backend();
        app = new AppDriver();
    }

    @Test
    public void firstStartShowsWelcomeOnceThenTheTabs() {
        Steps.startToTabs(app);
        // After the welcome screen, is_first is "no_first", so the second launch below must go
        // straight to MainActivity.
        assertEquals("no_first", Steps.prefs().getString("is_first", ""));

        app.launch();
        app.wait(1000);
        assertTrue(app.screen(), app.waitForScreen(MainActivity.class));
    }

    @Test
    public void newUserRegistersCompletesTheProfileAndLandsOnTheTabs() throws Exception {
        String phone = Steps.newPhone();
        Steps.startToTabs(app);
        Steps.openLogin(app);
        Steps.register(app, phone, "secret1");
        // Both conditions wait for the profile's labels to finish loading before any label is
        // clicked.
        assertTrue(app.waitFor(() -> ((TextView) app.find("info_help_more")).isShown()
                && ((android.widget.GridView) app.find("info_help_grid")).getAdapter().getCount() == 4));

        app.click("info_portrait_layout");
        app.click("pop_portrait_album");
        // Picks a generated PNG through the album path, so the submitted user gets a non-empty
        // headimg.
        app.pick(picture());
        app.type("info_nickname_input", "小林");
        app.click("info_female_rb");
        app.click("info_birthday");
        // Confirming the date picker unchanged sets 1990-01-01, which is shown together with its
        // constellation.
        app.click("pop_sure");
        assertEquals("1990-01-01（摩羯座）", ((TextView) app.find("info_birthday")).getText().toString());
        app.clickItem("info_help_grid", 0);
        app.clickItem("info_character_grid", 1);
        app.clickItem("info_hobby_grid", 2);
        app.type("info_workplace_input", "城南中学");
        app.click("info_hometown");
        app.click("area_sure");
        app.click("info_sure_btn");

        assertTrue(app.waitForToast("信息完善成功"));
        assertTrue(app.waitForScreen(MainActivity.class));
        assertEquals("logined", Steps.prefs().getString("is_login", ""));
        Store.User user = Steps.backend().store.users.get(Steps.prefs().getString("user_id", ""));
        assertEquals("小林", user.name);
        // The female button is stored as sex "2".
        assertEquals("2", user.sex);
        assertEquals("1990-01-01", user.birth);
        assertEquals("摩羯座", user.constellation);
        assertEquals("城南中学", user.company);
        // Exactly one mission entry is expected after picking a single help label.
        assertEquals(1, user.mission.size());
        assertTrue(user.headimg, !user.headimg.isEmpty());
    }

    @Test
    public void returningUserLogsInWithPassword() {
        String phone = Steps.signedUp(app, "secret1");
        Steps.prefs().edit().putString("is_login", "no_login").commit();
        // Source "2" is passed, and the login screen prefills the phone used last.
        app.open(new Intent(app.top(), LoginActivity.class).putExtra("source", "2"));
        assertEquals(phone, ((TextView) app.find("login_phone_input")).getText().toString());
        app.type("login_password_input", "secret1");
        app.click("login_btn");

        // the one tab screen comes back on the tab asked for: back from it closes the app
        assertTrue(app.waitForScreen(MainActivity.class));
        // The message tab's add button being visible shows that the tab screen came back on that
        // tab.
        assertTrue(app.find("message_add").isShown());
        assertEquals("logined", Steps.prefs().getString("is_login", ""));
        // The token saved locally must equal the one the backend issued for this user.
        assertEquals(Steps.backend().store.users.get(Steps.prefs().getString("user_id", "")).token,
                Steps.prefs().getString("user_token", ""));
        app.back();
        assertNull(app.top());
    }

    @Test
    public void returningUserLogsInWithSmsCode() {
        String phone = Steps.signedUp(app, "secret1");
        Steps.prefs().edit().putString("is_login", "no_login").commit();
        Steps.openLogin(app);
        app.click("login_fast_login");
        assertTrue(app.waitForScreen(FastLoginActivity.class));
        String code = Steps.requestCode(app, "login_phone_input", "login_captcha_btn", phone);
        app.type("login_captcha_input", code);
        app.click("login_btn");

        // Code login lands on MainActivity at index 0.
        assertTrue(app.waitFor(() -> app.top() instanceof MainActivity
                && app.top().getIntent().getIntExtra("index", -1) == 0));
        assertEquals("logined", Steps.prefs().getString("is_login", ""));
    }

    @Test
    public void agreementPageFromRegister() {
        Steps.startToTabs(app);
        Steps.openLogin(app);
        app.click("login_register");
        app.click("register_user_protocol");
        assertTrue(app.waitForScreen(ProtocolActivity.class));
        assertEquals("用户协议", ((TextView) app.find("protocol_title")).getText().toString());
        // The agreement page loads the register agreement URL with type=1 into its WebView.
        assertEquals("http://agreement.example/appapi/user_agreement?type=1",
                org.robolectric.Shadows.shadowOf((android.webkit.WebView) app.find("protocol_webview")).getLastLoadedUrl());
    }

    private static File picture() throws Exception {
        // Writes an 8x8 PNG into the cache dir; try-with-resources closes the stream before the
        // file is returned, so the image is complete.
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), "face.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }
}
