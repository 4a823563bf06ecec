/*
 * Checks that the login, register, code-login and profile screens refuse bad input, asserting the
 * toast each refusal shows. loginWith types a phone and password, submits, waits for the expected
 * toast and then resets toasts so the next wait cannot match an old one. Checks that run on the
 * screen itself are asserted right away, while server refusals are waited for. expire and setField
 * reach into the backend store and into an activity field to set up cases the UI alone cannot
 * reach.
 */
package com.evlalin.user.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.evlalin.user.run.AppDriver;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** The checks the account screens make, each showing its toast. */
@RunWith(RobolectricTestRunner.class)
public class AccountChecksTest {
    private AppDriver app;

    @Before
    public void setUp() {
        // Starts the backend before the driver, so the app has a server from its first screen.
        Steps.backend();
        app = new AppDriver();
    }

    private void loginWith(String phone, String password, String toast) {
        app.type("login_phone_input", phone);
        app.type("login_password_input", password);
        app.click("login_btn");
        // On failure the message is the latest toast text, which shows what appeared instead.
        assertTrue(ShadowToast.getTextOfLatestToast(), app.waitForToast(toast));
        ShadowToast.reset();
    }

    @Test
    public void passwordLoginChecksAndRefusals() {
        // A real account is registered first, so the wrong-password case is refused by the server
        // for an existing phone.
        String phone = Steps.signedUp(app, "secret1");
        Steps.openLogin(app);
        loginWith("", "secret1", "手机号码不能为空");
        loginWith("1390000", "secret1", "手机号码输入有误");
        loginWith(phone, "", "密码不能为空");
        loginWith(phone, "wrong12", "密码错误，请重新输入");
        // An unregistered number that passes the format check is refused by the backend.
        loginWith("13700000000", "secret1", "手机号不存在,请注册");
        assertEquals(LoginActivity.class, app.top().getClass());
    }

    @Test
    public void registerChecksAndWrongOrExpiredCode() {
        String phone = Steps.newPhone();
        Steps.startToTabs(app);
        Steps.openLogin(app);
        app.click("login_register");
        app.click("register_captcha_btn");
        // Empty and too-short phones are refused without a request, so the toast is already there
        // and is asserted without waiting.
        assertEquals("手机号不能为空", ShadowToast.getTextOfLatestToast());
        app.type("register_phone_input", "1390");
        app.click("register_captcha_btn");
        assertEquals("手机号格式不正确", ShadowToast.getTextOfLatestToast());

        String code = Steps.requestCode(app, "register_phone_input", "register_captcha_btn", phone);
        app.type("register_captcha_input", code);
        // A five-character password is refused locally, before the code is checked.
        app.type("register_password_input", "12345");
        app.click("register_btn");
        assertEquals("密码的位数不能少于6位", ShadowToast.getTextOfLatestToast());

        app.type("register_password_input", "123456");
        // The wrong code is chosen to differ from the real one: "111111" if the SMS code happens
        // to be "000000", otherwise "000000".
        app.type("register_captcha_input", code.equals("000000") ? "111111" : "000000");
        app.click("register_btn");
        assertTrue(app.waitForToast("验证码错误或已过期"));
        ShadowToast.reset();

        // After expiry the correct code is refused with the same toast as a wrong one, and the
        // user stays on RegisterActivity.
        expire(phone);
        app.type("register_captcha_input", code);
        app.click("register_btn");
        assertTrue(app.waitForToast("验证码错误或已过期"));
        assertEquals(RegisterActivity.class, app.top().getClass());
    }

    @Test
    public void codeLoginChecksAndWrongCode() {
        String phone = Steps.signedUp(app, "secret1");
        Steps.openLogin(app);
        app.click("login_fast_login");
        app.click("login_btn");
        assertEquals("手机号不能为空", ShadowToast.getTextOfLatestToast());
        app.type("login_phone_input", phone);
        app.click("login_btn");
        assertEquals("验证码不能为空", ShadowToast.getTextOfLatestToast());

        String code = Steps.requestCode(app, "login_phone_input", "login_captcha_btn", phone);
        app.type("login_captcha_input", code.equals("000000") ? "111111" : "000000");
        app.click("login_btn");
        assertTrue(app.waitForToast("验证码错误或已过期"));
        ShadowToast.reset();

        // With a code still typed, an unregistered phone gets the server's not-registered toast
        // and stays on FastLoginActivity.
        app.type("login_phone_input", "13700000001");
        app.click("login_btn");
        assertTrue(app.waitForToast("手机号未注册，请先注册"));
        assertEquals(FastLoginActivity.class, app.top().getClass());
    }

    @Test
    public void profileNeedsALabelOfEachKindOnceLabelsLoad() {
        Steps.startToTabs(app);
        Steps.openLogin(app);
        Steps.register(app, Steps.newPhone(), "secret1");
        app.click("info_sure_btn");
        assertEquals("请上传头像", ShadowToast.getTextOfLatestToast());
        // the labels have loaded; with a portrait, name and birthday set, no help label is picked
        assertTrue(app.waitFor(() -> ((android.widget.GridView) app.find("info_hobby_grid")).getAdapter().getCount() == 4));
        // Setting the portrait path directly skips the album picker; the toasts that follow come
        // in the order help, character, interests.
        setField(app.top(), "mPortraitPath", "/tmp/face.png");
        app.type("info_nickname_input", "小林");
        app.click("info_birthday");
        app.click("pop_sure");
        app.click("info_sure_btn");
        assertEquals("请选择合适您的帮忙性格", ShadowToast.getTextOfLatestToast());
        app.clickItem("info_help_grid", 0);
        app.click("info_sure_btn");
        assertEquals("请选择合适您的性格", ShadowToast.getTextOfLatestToast());
        app.clickItem("info_character_grid", 0);
        app.click("info_sure_btn");
        assertEquals("请选择您的兴趣", ShadowToast.getTextOfLatestToast());
    }

    private static void expire(String phone) {
        server.Store store = Steps.backend().store;
        synchronized (store) {
            // Overwrites the second entry of the phone's code record with "0" under the store's
            // lock, which the test expects the backend to treat as expired.
            store.codes.get(phone)[1] = "0";
        }
    }

    private static void setField(Object target, String name, Object value) {
        try {
            // getDeclaredField searches only the runtime class itself, so the field must be
            // declared on the activity class; reflection failures become AssertionError and fail
            // the test.
            java.lang.reflect.Field field = target.getClass().getDeclaredField(name);
            field.setAccessible(true);
            field.set(target, value);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }
}
