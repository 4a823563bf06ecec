/*
 * Exercises the personal tab's jobs end to end against the backend: the summary ID, nickname and
 * hobby edits, encounter history, feedback send and delete, and invite code binding. Each test
 * logs a fresh user in through Tab.open and drives screens by view names, then checks the
 * backend's state through myInfo or direct API calls with the same user's u_id and token. Tests
 * needing a second user register one through TestSupport before the app starts.
 */
package com.evlalin.user.personal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.support.v7.widget.RecyclerView;
import android.widget.ImageView;

import com.evlalin.user.TestSupport;
import com.evlalin.user.personal.encounter.EncounterRecordActivity;
import com.evlalin.user.personal.feedback.FeedbackActivity;
import com.evlalin.user.personal.feedback.FeedbackRecordActivity;
import com.evlalin.user.personal.info.InfoEditActivity;
import com.evlalin.user.personal.info.LabelEditActivity;
import com.evlalin.user.personal.info.PersonalInfoActivity;
import com.evlalin.user.personal.invite.CodeBindActivity;
import com.evlalin.user.personal.invite.InviteActivity;
import com.evlalin.user.run.AppDriver;
import com.google.gson.internal.LinkedTreeMap;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class PersonalJobsTest {

    /**
     * Fetches the current user's profile data fresh from the backend; TestSupport.ok wraps the
     * response before its data map is returned.
     */
    private static Map<String, Object> myInfo() {
        Map<String, String> auth = TestSupport.auth(Tab.user);
        return (Map<String, Object>) TestSupport.ok(TestSupport.api().queryPersonalInfo2(auth.get("u_id"), auth.get("token"))
                .toBlocking().first()).getData();
    }

    @Test
    public void tabShowsMySummary() {
        AppDriver app = Tab.open();
        // The ID text is waited on before it is compared, since it fills in after the profile
        // loads.
        assertTrue(app.waitFor(() -> app.text("personal_aylid").startsWith("ID:")));
        // substring(3) drops the three-character "ID:" prefix, so "ID:1234" is compared as "1234".
        assertEquals(String.valueOf(myInfo().get("u_aylid")), app.text("personal_aylid").substring(3));
    }

    @Test
    public void profileNicknameAndLabels() {
        AppDriver app = Tab.open();
        app.click("personal_edit");
        assertTrue(app.waitForScreen(PersonalInfoActivity.class));
        // Editing waits until no dialog is showing, so the click below reaches the row rather than
        // a loading dialog.
        assertTrue(app.waitFor(() -> app.dialog() == null));
        app.click("info_nickname_layout");
        assertTrue(app.waitForScreen(InfoEditActivity.class));
        app.type("edit_input", "小明");
        app.click("edit_btn");
        assertTrue(app.waitForScreen(PersonalInfoActivity.class));
        assertTrue(app.waitFor(() -> app.text("info_nickname").equals("小明")));
        // The new name is checked on the backend too, not only on screen.
        assertEquals("小明", myInfo().get("u_name"));

        app.click("info_hobby_layout");
        assertTrue(app.waitForScreen(LabelEditActivity.class));
        // The grid is looked up on each poll, as it may not exist yet when waiting starts.
        assertTrue(app.waitFor(() -> app.find("edit_grid") != null && ((android.widget.GridView) app.find("edit_grid")).getCount() > 0));
        app.clickItem("edit_grid", 0);
        app.click("edit_btn");
        assertTrue(app.waitForScreen(PersonalInfoActivity.class));
        assertTrue(app.waitFor(() -> !app.text("info_hobby").isEmpty()));
        // One tap on the first hobby saves exactly one hobby.
        assertEquals(1, ((java.util.List<?>) myInfo().get("u_hobby")).size());
    }

    @Test
    public void encounterHistory() {
        // A second registered user gives the encounter list someone other than the tab's user.
        LinkedTreeMap<String, String> other = TestSupport.login(TestSupport.register("123456"), "123456");
        AppDriver app = Tab.open();
        // Both users post the same coordinates to showEncounter, each with its own auth map,
        // before the record screen opens.
        for (Map<String, String> map : new Map[]{TestSupport.auth(Tab.user), TestSupport.auth(other)}) {
            map.put("u_latitude", "30.0000");
            map.put("u_longitude", "120.0000");
            TestSupport.ok(TestSupport.api().showEncounter(map).toBlocking().first());
        }
        app.click("personal_encounter");
        assertTrue(app.waitForScreen(EncounterRecordActivity.class));
        RecyclerView list = (RecyclerView) app.find("encounter_recycle_view");
        // The list is found once; the wait then polls its adapter until the backend's records
        // arrive.
        assertTrue(app.waitFor(() -> list.getAdapter().getItemCount() > 0));
    }

    @Test
    public void feedbackSentListedAndDeleted() {
        AppDriver app = Tab.open();
        app.click("personal_feedback");
        assertTrue(app.waitForScreen(FeedbackActivity.class));
        app.type("feedback_input", "地图打不开");
        app.click("feedback_submit_btn");
        assertTrue(app.waitForToast("反馈提交成功，感谢您的建议"));
        // The tab's feedback row is clicked again after the toast, from where the record screen
        // opens.
        app.click("personal_feedback");
        app.click("feedback_record");
        assertTrue(app.waitForScreen(FeedbackRecordActivity.class));
        // The row shows the sent text behind its "内容：" prefix.
        assertTrue(app.waitFor(() -> app.text("item_feedback_content").equals("内容：地图打不开")));
        app.click("item_feedback_delete");
        // Deleting goes through a confirm dialog before the backend call.
        app.click("btn_dialog_confirm");
        assertTrue(app.waitForToast("删除成功"));
        // The empty-list view shows once the only record is gone.
        assertTrue(app.waitFor(() -> app.find("feedback_none").isShown()));
    }

    @Test
    public void inviteCodeQrAndBind() {
        LinkedTreeMap<String, String> inviter = TestSupport.login(TestSupport.register("123456"), "123456");
        // The inviter's own code is read directly from the backend, u_rcode being what another
        // user types to bind.
        String inviterCode = TestSupport.api().queryInviteCode(inviter.get("u_id"), inviter.get("token"))
                .toBlocking().first().getData().getU_rcode();
        AppDriver app = Tab.open();
        app.click("personal_invite");
        assertTrue(app.waitForScreen(InviteActivity.class));
        // Both the code text and its QR image must load before the share and bind steps.
        assertTrue(app.waitFor(() -> !app.text("invite_code").isEmpty()));
        assertTrue(app.waitFor(() -> ((ImageView) app.find("invite_qrcode")).getDrawable() != null));
        app.click("invite_share_btn");
        app.click("invite_input_btn");
        assertTrue(app.waitForScreen(CodeBindActivity.class));
        app.type("edit_input", inviterCode);
        app.click("edit_btn");
        app.click("btn_dialog_confirm");
        assertTrue(app.waitForToast("绑定成功"));
        Map<String, String> auth = TestSupport.auth(Tab.user);
        // After binding, the tab user's p_code on the backend equals the inviter's code.
        assertEquals(inviterCode, TestSupport.api().queryInviteCode(auth.get("u_id"), auth.get("token"))
                .toBlocking().first().getData().getP_code());
        assertNotNull(app.top());
    }
}
