/*
 * Robolectric tests that reach the settings screen from the personal tab, work it through
 * AppDriver, and check both sides: the screens, toasts and prefs the app shows, and the fields of
 * the backend's Store. Most tests start by creating a fresh user with TestSupport. Steps that
 * raise store.versionCode or allow package installs undo both in finally blocks, even when an
 * assertion fails. The code() helper supplies each SMS code a form needs by reading the newest
 * code the backend holds for the user's phone.
 */
package com.evlalin.user.personal.setting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.provider.Settings;
import android.support.v7.app.AlertDialog;
import android.widget.TextView;

import com.evlalin.user.TestSupport;
import com.evlalin.user.login.ProtocolActivity;
import com.evlalin.user.personal.orelease.PersonalTab;
import com.evlalin.user.run.AppDriver;

import java.util.Calendar;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import server.Store;

/** Settings and passwords, from the personal tab against the backend. */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {
    /**
     * A new driver per test gives each test its own screen stack and its own list of outside
     * intents.
     */
    private AppDriver app;
    private Store store;

    @Before
    public void setUp() {
        store = TestSupport.backend().store;
        app = new AppDriver();
    }

    /**
     * Returns a fresh SMS code, never a stale one: it remembers the phone's last code, presses the
     * button, and waits until the backend's last code differs. If the button is disabled, it first
     * advances the looper clock 60 s so the countdown can end. The null check covers a phone that
     * has no code yet.
     */
    private String code(String button) {
        String phone = TestSupport.prefs().getString("phone", "");
        String before = TestSupport.backend().lastSmsCode(phone);
        if (!app.find(button).isEnabled()) {
            app.wait(60000); // the countdown of the last code
        }
        app.click(button);
        assertTrue(app.waitFor(() -> TestSupport.backend().lastSmsCode(phone) != null && !TestSupport.backend().lastSmsCode(phone).equals(before)));
        return TestSupport.backend().lastSmsCode(phone);
    }

    @Test
    public void settingsRowsClearCheckShowAndLogOut() throws java.io.IOException {
        String me = TestSupport.newUser();
        Map<String, Object> other = TestSupport.otherUser();
        // Blocks the other user through the backend, so the blacklist screen has exactly one row
        // to remove later.
        TestSupport.post("appapi/rongchat/black_user", "u_id", me, "token", PersonalTab.me()[1], "black_uid", (String) other.get("u_id"));
        PersonalTab.open(app, "personal_setting");
        assertTrue(app.waitForScreen(SettingActivity.class));

        app.click("setting_clear_cache");
        // The progress text shows first; the size reads zero only after a second of looper clock.
        assertEquals("清理中...", ((TextView) app.find("setting_cache")).getText().toString());
        app.wait(1000);
        assertEquals("0.00KB", ((TextView) app.find("setting_cache")).getText().toString());

        app.click("setting_version_layout");
        assertTrue(app.waitForToast("当前已是最新版本啦~~"));
        // With versionCode set to 2 instead of the 1 restored in finally, the same row shows an
        // update dialog instead of the up-to-date toast.
        store.versionCode = 2;
        try {
            app.click("setting_version_layout");
            assertTrue(app.waitFor(() -> app.dialog() instanceof AlertDialog));
            app.button(DialogInterface.BUTTON_POSITIVE);
            assertTrue(app.waitForScreen(VersionDownloadActivity.class));
            assertEquals(store.versionUrl, app.top().getIntent().getStringExtra("url"));
            // Installs are not yet allowed, so the download screen first sends the user to the
            // system's unknown-sources setting. The driver cannot open that screen and records the
            // intent as the last entry in outside.
            assertEquals(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES, app.outside.get(app.outside.size() - 1).getAction());
            // installs are allowed there; back in the app, the download runs and its screen closes
            shadowOf(app.top().getPackageManager()).setCanRequestPackageInstalls(true);
            // pick(null) answers that recorded request as cancelled.
            app.pick(null);
            assertTrue(app.waitForScreen(SettingActivity.class));
        } finally {
            store.versionCode = 1;
            shadowOf(app.top().getPackageManager()).setCanRequestPackageInstalls(false);
        }

        app.click("setting_about_layout");
        assertTrue(app.waitForScreen(AboutUsActivity.class));
        assertTrue(((TextView) app.find("about_copyright_date")).getText().toString().contains("-" + Calendar.getInstance().get(Calendar.YEAR)));
        app.back();

        app.click("setting_blacklist_layout");
        assertTrue(app.waitForScreen(BlacklistActivity.class));
        // Row 0 is the user blocked at the start, and its button removes the block.
        app.clickChild("blacklist_recycle_view", 0, "item_concern_btn", false);
        assertTrue(app.waitForToast("移除成功"));
        assertTrue(store.users.get(me).blacks.isEmpty());
        app.back();

        app.click("setting_notify_layout");
        assertTrue(app.waitForScreen(NotifyActivity.class));
        app.click("notify_tb_sound");
        // Toggling the sound switch is checked on the backend: the test waits until the stored
        // ringVibrate value becomes "3".
        assertTrue(app.waitFor(() -> "3".equals(store.users.get(me).ringVibrate)));
        app.back();

        app.click("setting_help_layout");
        assertTrue(app.waitForScreen(ProtocolActivity.class));
        // Robolectric's WebView fetches nothing: the page it was given is asked for as it would ask, through the proxy
        String help = shadowOf((android.webkit.WebView) app.find("protocol_webview")).getLastLoadedUrl();
        // The \A delimiter makes the whole response one token, so next() returns the entire page.
        try (java.util.Scanner page = new java.util.Scanner(new java.net.URL(help).openStream(), "UTF-8")) {
            assertTrue(page.useDelimiter("\\A").next().contains("<title>使用帮助</title>"));
        }
        app.back();

        // The token is read before logging out, because logout clears it from prefs.
        String token = PersonalTab.me()[1];
        app.click("setting_exit_layout");
        app.click("btn_dialog_confirm");
        assertEquals("no_login", TestSupport.prefs().getString("is_login", ""));
        // The default "x" means the assertion passes only if user_id is still present and empty,
        // not removed.
        assertEquals("", TestSupport.prefs().getString("user_id", "x"));
        // quit_clientid went with the user's ids: the backend refuses the old token
        assertTrue(app.waitFor(() -> "400".equals(TestSupport.post("appapi/member/my_info", "u_id", me, "token", token))));
    }

    @Test
    public void aNewerVersionIsDownloadedFromTheBackend() {
        // A 50000-byte upload of the package-archive type, stored under versionUrl from its tenth
        // character on, gives the download something to fetch.
        Store.Upload apk = new Store.Upload();
        apk.bytes = new byte[50000];
        apk.type = "application/vnd.android.package-archive";
        store.uploads.put(store.versionUrl.substring(9), apk);
        PersonalTab.open(app, "personal_setting");
        // Unlike the first test, install permission is granted before the update starts, so there
        // is no detour to the system setting.
        shadowOf(app.top().getPackageManager()).setCanRequestPackageInstalls(true);
        store.versionCode = 2;
        try {
            app.click("setting_version_layout");
            assertTrue(app.waitFor(() -> app.dialog() instanceof AlertDialog));
            app.button(DialogInterface.BUTTON_POSITIVE);
            // the whole file came; the app then finds it is not signed like itself and does not install it
            assertTrue(app.waitFor(() -> ShadowLog.getLogsForTag("TAG").stream()
                    .anyMatch(log -> log.msg.equals("InstallUtils---onFail: package or signature mismatch"))));
        } finally {
            store.versionCode = 1;
            shadowOf(app.top().getPackageManager()).setCanRequestPackageInstalls(false);
        }
    }

    @Test
    public void passwordsChangeWithCodesAndThePayPasswordIsSetChangedAndFound() {
        String me = TestSupport.newUser();
        PersonalTab.open(app, "personal_setting");
        app.click("setting_modify_password");
        assertTrue(app.waitForScreen(PassManageActivity.class));

        app.click("szzfmm_layout");
        assertTrue(app.waitForScreen(PayPassSetActivity.class));
        app.type("pay_pass_input", "123456");
        app.type("pay_pass_input_again", "123456");
        app.click("qrsz_btn");
        assertTrue(app.waitForToast("密码设置成功"));
        assertTrue(app.waitForScreen(PassManageActivity.class));
        // is_set becomes "1" once a pay password exists.
        assertEquals("1", TestSupport.prefs().getString("is_set", ""));
        assertEquals(TestSupport.md5("123456"), store.users.get(me).payPassword);
        app.back();

        app.click("setting_modify_password");
        app.click("xgzfmm_layout");
        assertTrue(app.waitForScreen(PassCodeActivity.class));
        // code() runs before typing: it presses the form's code button and returns the new code.
        app.type("zhmm_captcha_input", code("zhmm_captcha_btn"));
        app.click("zhmm_next");
        assertTrue(app.waitForScreen(PayPassModifyActivity.class));
        app.type("pay_pass_old", "123456");
        app.type("pay_pass_input", "654321");
        app.type("pay_pass_input_again", "654321");
        app.click("qrsz_btn");
        assertTrue(app.waitForToast("支付密码修改成功"));
        assertTrue(app.waitForScreen(PassManageActivity.class));
        assertEquals(TestSupport.md5("654321"), store.users.get(me).payPassword);

        // The reset flow reuses the code screen and the set screen but ends with its own toast.
        app.click("zhzfmm_layout");
        // The previous code's countdown may still be running; code() waits it out.
        app.type("zhmm_captcha_input", code("zhmm_captcha_btn"));
        app.click("zhmm_next");
        assertTrue(app.waitForScreen(PayPassSetActivity.class));
        app.type("pay_pass_input", "111111");
        app.type("pay_pass_input_again", "111111");
        app.click("qrsz_btn");
        assertTrue(app.waitForToast("密码成功找回"));
        assertEquals(TestSupport.md5("111111"), store.users.get(me).payPassword);

        assertTrue(app.waitForScreen(PassManageActivity.class));
        app.click("zhmm_layout");
        assertTrue(app.waitForScreen(PassModActivity.class));
        app.type("modify_captcha_input", code("modify_captcha_btn"));
        app.type("modify_password_input", "abcdef");
        app.type("modify_password_sure", "abcdef");
        app.click("modify_btn");
        assertTrue(app.waitForToast("密码修改成功"));
        assertTrue(app.waitForScreen(PassManageActivity.class));
        assertEquals(TestSupport.md5("abcdef"), store.users.get(me).password);
    }

    @Test
    public void theLoginPasswordFormPutsItsSpinnerAwayOnceTheCodeIsSent() {
        // The phone's last code is captured before any request, so the wait below sees the new
        // one.
        String phone = TestSupport.register("123456");
        String before = TestSupport.backend().lastSmsCode(phone);
        // opened over the welcome screen: on the tab screen the nearby tab's position reports put any spinner away
        app.launch();
        app.wait(1000);
        assertTrue(app.screen(), app.waitForScreen(com.evlalin.user.login.WelcomeActivity.class));
        // The password form opens straight from the welcome screen through an intent, not through
        // the settings rows.
        app.open(new android.content.Intent(app.top(), PassModActivity.class));
        app.type("modify_phone_input", phone);
        app.click("modify_captcha_btn");
        assertTrue(app.waitFor(() -> !before.equals(TestSupport.backend().lastSmsCode(phone))));
        // Sending the code must also close the progress dialog.
        assertTrue("the spinner stays up", app.waitFor(() -> app.dialog() == null));
    }

    @Test
    public void passwordChecksStopDifferentShortOrWronglyCodedInput() {
        TestSupport.newUser();
        PersonalTab.open(app, "personal_setting");
        app.click("setting_modify_password");
        app.click("xgmm_layout");
        app.type("modify_captcha_input", "123456");
        app.type("modify_password_input", "abcdef");
        // The two passwords differ only in their last letter.
        app.type("modify_password_sure", "abcdeg");
        app.click("modify_btn");
        assertTrue(app.waitForToast("两次密码不一致，请检测"));
        app.back();

        app.click("szzfmm_layout");
        // Five digits triggers the length check; the next try has the right length but mismatched
        // entries.
        app.type("pay_pass_input", "12345");
        app.type("pay_pass_input_again", "12345");
        app.click("qrsz_btn");
        assertTrue(app.waitForToast("密码长度为6"));
        app.type("pay_pass_input", "123456");
        app.type("pay_pass_input_again", "123457");
        app.click("qrsz_btn");
        assertTrue(app.waitForToast("请确认密码是否正确"));
        app.back();

        app.back();
        // Marks a pay password as set in prefs only, so the modify-pay-password row leads to the
        // code screen.
        TestSupport.prefs().edit().putString("is_set", "1").commit();
        app.click("setting_modify_password");
        app.click("xgzfmm_layout");
        String right = code("zhmm_captcha_btn");
        // The typed code is always six digits and differs from the real one: "000000", or "111111"
        // when the real code is "000000".
        app.type("zhmm_captcha_input", right.equals("000000") ? "111111" : "000000");
        app.click("zhmm_next");
        assertTrue(app.waitForToast("验证码错误或已过期"));
        // A wrong code keeps the user on the code screen.
        assertEquals(PassCodeActivity.class, app.top().getClass());
    }
}
