/*
 * Checks that the nearby screens refuse bad input. Each test starts a fresh user, jumps to one
 * screen by intent or through the task list, submits missing or wrong input, and expects a toast.
 * Reports need a reason and then a picture, and packets need an amount and then a count. A task
 * needs a type and a start that is not in the past. One's own packet, or one already grabbed,
 * cannot be taken, and failed payments move no money. Where the test reads the backend's store, it
 * asserts nothing was recorded or paid.
 */
package com.evlalin.user.nearby;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.evlalin.user.R;
import com.evlalin.user.TestSupport;
import com.evlalin.user.nearby.redpacket.RPDouActivity;
import com.evlalin.user.nearby.redpacket.RPSendActivity;
import com.evlalin.user.nearby.report.ReportProofActivity;
import com.evlalin.user.nearby.report.ReportTypeActivity;
import com.evlalin.user.nearby.task.TaskReleaseActivity;
import com.evlalin.user.run.AppDriver;
import com.evlalin.user.util.area.AreaWheel;
import com.google.gson.internal.LinkedTreeMap;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.math.BigDecimal;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class NearbyChecksTest {

    @Test
    public void reportNeedsAReasonAndAPicture() {
        AppDriver app = Nearby.open();
        // Opened directly by intent, so the test starts on the reason list with nothing chosen.
        app.open(new Intent(app.top(), ReportTypeActivity.class).putExtra("user_id", "1").putExtra("type", "chat"));
        app.click("report_btn");
        assertTrue(app.waitForToast("请告诉我们你想举报该用户的理由"));
        // Without a reason the screen stays where it is.
        assertTrue(app.top() instanceof ReportTypeActivity);
        app.clickItem("report_list", 0);
        app.click("report_btn");
        assertTrue(app.waitForScreen(ReportProofActivity.class));
        app.click("report_btn");
        assertTrue(app.waitForToast("请上传图片"));
        // The store holds no report from this user.
        assertTrue(TestSupport.backend().store.reports.stream().noneMatch(r -> r.reporter.equals(Nearby.user.get("u_id"))));
    }

    @Test
    public void packetsNeedAnAmountAndACount() {
        AppDriver app = Nearby.open();
        // The beans screen is tried with no amount; then the group packet screen is tried with an
        // amount but no count.
        app.open(new Intent(app.top(), RPDouActivity.class).putExtra("uid", "1"));
        app.click("rp_send_btn");
        assertTrue(app.waitForToast("请输入红包金额"));
        app.open(new Intent(app.top(), RPSendActivity.class));
        app.type("rp_money_input", "10");
        app.click("rp_send_btn");
        assertTrue(app.waitForToast("请输入红包个数"));
        // No pay popup opened, so the check stopped the flow before payment.
        assertTrue(app.popup() == null);
    }

    @Test
    public void taskNeedsATypeAndAStartNotPast() {
        AppDriver app = Nearby.open();
        app.open(new Intent(app.top(), TaskReleaseActivity.class).putExtra("source", "task").putExtra("uid", ""));
        app.type("release_content_input", "帮我取个快递");
        // Only content is filled, so the missing task type is the first complaint.
        app.click("release_sure_btn");
        assertTrue(app.waitForToast("请选择任务类型"));

        Nearby.fillTask(app);
        app.click("release_start_time");
        ((AreaWheel) app.find("wheel_year")).setCurrentItem(0);
        app.click("pop_sure");
        assertTrue(app.waitForToast("您的时间有误，请重新选择"));
        // Reset so the next wait sees a toast from submitting, not the one the picker already
        // raised.
        ShadowToast.reset();
        app.click("release_sure_btn");
        assertTrue(app.waitForToast("您的时间有误，请重新选择"));
        // The store has no mission for this user.
        assertTrue(TestSupport.backend().store.missions.values().stream().noneMatch(m -> m.uid.equals(Nearby.user.get("u_id"))));
    }

    @Test
    public void noGrabbingOnesOwnOrTheSamePacketTwice() {
        LinkedTreeMap<String, String> other = Nearby.other("30.0000", "120.0000");
        // The other account and its paid packet exist before the app starts, so the task list
        // loads them.
        String theirs = Nearby.packet(other, "3.00", "3");
        AppDriver app = Nearby.open();
        // Made after open, whose login set Nearby.user, so this packet is the app user's own.
        String mine = Nearby.packet(Nearby.user, "2.00", "2");
        app.clickItem("nearby_tablayout", 1);
        RecyclerView list = (RecyclerView) app.find("task_recycleview");
        assertTrue(app.waitFor(() -> Nearby.tasks(list).contains(mine) && Nearby.tasks(list).contains(theirs)));
        // tapRow scrolls the row into view first, since it may not be bound yet.
        Nearby.tapRow(app, list, Nearby.tasks(list).indexOf(mine), R.id.item_rp_grab);
        assertTrue(app.waitForToast("不能抢自己的红包哦～"));

        // grabbed meanwhile (say on another phone): the list still offers it
        Map<String, String> grab = TestSupport.auth(Nearby.user);
        grab.put("mo_id", theirs);
        // The grab goes through the API, so the row on screen still offers the packet.
        TestSupport.ok(TestSupport.api().rpGrab(grab).toBlocking().first());
        // The balance before the second try, used to show that the refused grab paid nothing.
        BigDecimal balance = TestSupport.backend().store.users.get(Nearby.user.get("u_id")).balance;
        app.clickItem("task_recycleview", Nearby.tasks(list).indexOf(theirs));
        app.click("pop_chai");
        assertTrue(app.waitForToast("已经抢过该红包了"));
        assertEquals(balance, TestSupport.backend().store.users.get(Nearby.user.get("u_id")).balance);
    }

    @Test
    public void balanceTooLowOffersTheOtherWays() {
        AppDriver app = Nearby.open();
        // Same prefs flag the balance-paying tests set before they reach the pay popup.
        TestSupport.prefs().edit().putString("is_set", "1").commit();
        app.open(new Intent(app.top(), RPSendActivity.class));
        app.type("rp_money_input", "10");
        app.type("rp_count_input", "2");
        app.click("rp_send_btn");
        // No wallet is given to this user, so choosing the balance leads to a dialog, not to
        // payment.
        assertTrue(app.waitFor(() -> app.popup() != null && app.popup().getContentView().findViewById(R.id.pay_ye_layout) != null));
        app.click("pay_ye_layout");
        app.click("pay_sure");
        assertTrue(app.waitFor(() -> app.dialog() != null));
        app.click("btn_dialog_confirm");
        // Confirming the dialog hides the balance choice and leaves WeChat showing.
        assertEquals(View.GONE, app.find("pay_ye_layout").getVisibility());
        assertTrue(app.find("pay_wx_layout").isShown());
    }

    @Test
    public void wrongPayPasswordPaysNothing() {
        AppDriver app = Nearby.open();
        String me = Nearby.user.get("u_id");
        Nearby.wallet(me, "100.00");
        TestSupport.prefs().edit().putString("is_set", "1").commit();
        app.open(new Intent(app.top(), TaskReleaseActivity.class).putExtra("source", "task").putExtra("uid", ""));
        Nearby.fillTask(app);
        app.click("release_sure_btn");
        // Nearby.wallet set the pay password to 123456, so 654321 is wrong.
        Nearby.payFromBalance(app, "654321");
        assertTrue(app.waitForToast("支付密码错误"));
        // compareTo ignores scale, unlike BigDecimal.equals, so 100.00 matches however the store
        // writes it.
        assertEquals(0, new BigDecimal("100.00").compareTo(TestSupport.backend().store.users.get(me).balance));
        // No mission of this user reached status "1", the status a balance-paid task gets in
        // publishATaskPaidFromTheBalance.
        assertFalse(TestSupport.backend().store.missions.values().stream().anyMatch(m -> m.uid.equals(me) && m.status.equals("1")));
    }
}
