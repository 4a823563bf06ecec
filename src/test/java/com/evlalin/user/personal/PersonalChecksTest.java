/*
 * Checks the input rules on personal-tab screens, each test starting from a freshly registered
 * user on the tab. An empty nickname and an empty invite code each produce a toast, and an unknown
 * invite code is refused after the confirm dialog. Empty feedback shows no toast and stays on its
 * screen. Picking a fourth character label is refused, and the saved profile on the backend then
 * holds exactly three labels.
 */
package com.evlalin.user.personal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.GridView;

import com.evlalin.user.TestSupport;
import com.evlalin.user.personal.feedback.FeedbackActivity;
import com.evlalin.user.personal.info.InfoEditActivity;
import com.evlalin.user.personal.info.LabelEditActivity;
import com.evlalin.user.personal.info.PersonalInfoActivity;
import com.evlalin.user.personal.invite.CodeBindActivity;
import com.evlalin.user.personal.invite.InviteActivity;
import com.evlalin.user.run.AppDriver;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class PersonalChecksTest {

    @Test
    public void emptyNicknameIsRefused() {
        AppDriver app = Tab.open();
        app.click("personal_info_edit");
        assertTrue(app.waitForScreen(PersonalInfoActivity.class));
        app.click("info_nickname_layout");
        // Typing an empty string clears the field, so the check runs on empty input rather than on
        // any prefilled nickname.
        app.type("edit_input", "");
        app.click("edit_btn");
        assertTrue(app.waitForToast("输入不能为空"));
        assertEquals(InfoEditActivity.class, app.top().getClass());
    }

    @Test
    public void emptyFeedbackSendsNothing() {
        AppDriver app = Tab.open();
        app.click("personal_feedback");
        assertTrue(app.waitForScreen(FeedbackActivity.class));
        app.click("feedback_submit_btn");
        app.wait(500);
        // No toast at all within 500 ms, which separates a silent refusal from a failed send.
        assertEquals(null, ShadowToast.getTextOfLatestToast());
        assertEquals(FeedbackActivity.class, app.top().getClass());
    }

    @Test
    public void emptyOrWrongInviteCode() {
        AppDriver app = Tab.open();
        app.click("personal_invite");
        assertTrue(app.waitForScreen(InviteActivity.class));
        app.click("invite_input_btn");
        assertTrue(app.waitForScreen(CodeBindActivity.class));
        // The first press has an empty field, before any code is typed.
        app.click("edit_btn");
        assertTrue(app.waitForToast("请输入对方的邀请码"));
        app.type("edit_input", "NOSUCH");
        app.click("edit_btn");
        // An unknown code still reaches the confirm dialog; the refusal only comes after
        // confirming.
        app.click("btn_dialog_confirm");
        assertTrue(app.waitForToast("邀请码用户不存在"));
    }

    @Test
    public void noMoreThanThreeCharacterLabels() {
        AppDriver app = Tab.open();
        app.click("personal_info_edit");
        assertTrue(app.waitForScreen(PersonalInfoActivity.class));
        app.click("info_character_layout");
        assertTrue(app.waitForScreen(LabelEditActivity.class));
        // At least four labels must be loaded, or the fourth tap below would point past the grid's
        // items.
        assertTrue(app.waitFor(() -> ((GridView) app.find("edit_grid")).getCount() > 3));
        for (int i = 0; i < 4; i++) {
            app.clickItem("edit_grid", i);
        }
        // The fourth tap is the one refused, leaving three picked.
        assertTrue(app.waitForToast("最多设定3个标签"));
        app.click("edit_btn");
        assertTrue(app.waitForScreen(PersonalInfoActivity.class));
        // The label count is read from the backend rather than the screen, so it proves what was
        // saved.
        Object tags = ((java.util.Map<?, ?>) TestSupport.api().queryPersonalInfo2(Tab.user.get("u_id"), Tab.user.get("token"))
                .toBlocking().first().getData()).get("u_character");
        assertEquals(3, ((java.util.List<?>) tags).size());
    }
}
