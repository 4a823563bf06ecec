/*
 * Runs the nearby features end to end against the in-process backend, whose store the tests read
 * directly. at() sets the position through system properties, and they are cleared after each
 * test. That lets each test stand where its other accounts were placed. Other accounts come from
 * Nearby.other before Nearby.open, whose fresh login becomes the app's user. The tests cover the
 * permission screen, the map and a person's popup, paging and filtering people, and follow,
 * blacklist and remark on a profile. They also cover reporting, grabbing a packet, and paying for
 * a task, beans and a group packet.
 */
package com.evlalin.user.nearby;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.pm.PackageManager;
import android.support.design.widget.TabLayout;
import android.support.v7.widget.RecyclerView;

import com.amap.api.maps2d.AMap;
import com.amap.api.maps2d.MapView;
import com.evlalin.user.R;
import com.evlalin.user.TestSupport;
import com.evlalin.user.main.MainActivity;
import com.evlalin.user.nearby.person.NearbyPersonActivity;
import com.evlalin.user.nearby.person.OtherInfoActivity;
import com.evlalin.user.nearby.person.PersonInfoActivity;
import com.evlalin.user.nearby.person.RemarkInfoActivity;
import com.evlalin.user.nearby.redpacket.RPDetailActivity;
import com.evlalin.user.nearby.redpacket.RPDouActivity;
import com.evlalin.user.nearby.redpacket.RPRecordActivity;
import com.evlalin.user.nearby.redpacket.RPSendActivity;
import com.evlalin.user.nearby.report.ReportProofActivity;
import com.evlalin.user.nearby.report.ReportSuccessActivity;
import com.evlalin.user.nearby.report.ReportTypeActivity;
import com.evlalin.user.nearby.task.TaskReleaseActivity;
import com.evlalin.user.run.AppDriver;
import com.google.gson.internal.LinkedTreeMap;

import me.weyye.hipermission.PermissionActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

import server.Store;

@RunWith(RobolectricTestRunner.class)
public class NearbyJobsTest {

    private static Store store() {
        return TestSupport.backend().store;
    }

    /**
     * Clears the position so a later test that never calls at() does not inherit this one's.
     */
    @After
    public void backHome() {
        System.clearProperty("location.lat");
        System.clearProperty("location.lng");
    }

    private static void at(String lat, String lng) {
        System.setProperty("location.lat", lat);
        System.setProperty("location.lng", lng);
    }

    @Test
    public void tabAsksPermissionsThenShowsPeopleAndTasks() {
        at("39.908722", "116.397499");
        // start, unlike open, runs from launch without permissions given, hence the permission
        // screen.
        AppDriver app = Nearby.start();
        assertTrue(app.waitForScreen(PermissionActivity.class));
        int granted = PackageManager.PERMISSION_GRANTED;
        // The permission result is delivered by hand with request code 1 and all three permissions
        // granted.
        app.top().onRequestPermissionsResult(1, Nearby.PERMISSIONS, new int[]{granted, granted, granted});
        assertTrue(app.waitForScreen(MainActivity.class));

        TabLayout tabs = (TabLayout) app.find("nearby_tablayout");
        assertEquals("附近的人", tabs.getTabAt(0).getText());
        assertEquals("任务", tabs.getTabAt(1).getText());
        assertTrue(app.find("nearby_layout").isShown());
        // Tab 1 swaps the content: the task list shows and the people layout hides.
        app.clickItem("nearby_tablayout", 1);
        assertTrue(app.find("task_recycleview").isShown());
        assertFalse(app.find("nearby_layout").isShown());
    }

    @Test
    public void peopleOnTheMapWithTheirPopup() {
        at("31.2000", "121.5000");
        LinkedTreeMap<String, String> other = Nearby.other("31.2000", "121.5000");
        Nearby.headImage(other);
        AppDriver app = Nearby.open();
        // Waits until the fix is stored; "31.2000" is kept in prefs as "31.2".
        assertTrue(app.waitFor(() -> "31.2".equals(TestSupport.prefs().getString("lat", ""))));
        assertEquals("北京市 北京市 东城区", TestSupport.prefs().getString("register", ""));
        // the fix also reported my position: the other person, standing here, has met me
        String me = Nearby.user.get("u_id");
        // Reporting my position at the other user's spot records an encounter for them with me.
        assertTrue(app.waitFor(() -> store().encounters.stream().anyMatch(e -> e.uid.equals(other.get("u_id")) && e.other.equals(me))));

        AMap map = ((MapView) app.find("map")).getMap();
        assertTrue(app.waitFor(() -> map.getMapScreenMarkers().stream().anyMatch(m -> m.getObject() != null)));
        // the map's own location mark is one of its markers; a person's carries its place in the list
        int person = 0;
        while (map.getMapScreenMarkers().get(person).getObject() == null) person++;
        app.marker(person);
        assertEquals(store().users.get(other.get("u_id")).name, app.text("item_nickname"));
        // The other account set no signature, so the default text shows.
        assertEquals("这个人很懒，什么都没留下～", app.text("item_signature"));
        app.click("item_help_btn");
        assertTrue(app.waitForScreen(TaskReleaseActivity.class));
        // The help button opens the task form titled for asking that person.
        assertEquals("找TA帮忙", app.text("release_title"));
    }

    @Test
    public void peopleListPagesAndFilter() {
        at("23.1000", "113.3000");
        List<String> near = new ArrayList<>();
        for (int i = 0; i < 6; i++) {
            // Six accounts placed on my spot.
            near.add(Nearby.other("23.1000", "113.3000").get("u_id"));
        }
        // Only the first is given sex "2"; the female filter keeps it and drops near.get(1).
        store().users.get(near.get(0)).sex = "2";
        AppDriver app = Nearby.open();
        assertTrue(app.waitFor(() -> "23.1".equals(TestSupport.prefs().getString("lat", ""))));
        app.click("nearby_switch");
        assertTrue(app.waitForScreen(NearbyPersonActivity.class));
        RecyclerView list = (RecyclerView) app.find("nearby_recycleview");
        // Scrolling to the last item makes the list load more rows than the first 5.
        assertTrue(app.waitFor(() -> list.getAdapter().getItemCount() >= 5));
        list.scrollToPosition(list.getAdapter().getItemCount() - 1);
        assertTrue(app.waitFor(() -> Nearby.ids(list).size() > 5));
        // The first six rows are the six others, in any order.
        assertTrue(Nearby.ids(list).subList(0, 6).containsAll(near));

        app.click("nearby_filter");
        app.click("filter_sex_female_layout");
        app.click("filter_sure_btn");
        assertTrue(app.waitForScreen(NearbyPersonActivity.class));
        assertTrue(app.waitFor(() -> !Nearby.ids(list).contains(near.get(1))));
        // After the filter, near.get(0) heads the list.
        assertEquals(near.get(0), Nearby.ids(list).get(0));

        app.clickItem("nearby_recycleview", 0);
        assertTrue(app.waitForScreen(PersonInfoActivity.class));
    }

    @Test
    public void profileFollowBlacklistAndRemark() {
        LinkedTreeMap<String, String> other = Nearby.other("30.0000", "120.0000");
        AppDriver app = Nearby.open();
        Store.User them = store().users.get(other.get("u_id"));
        Store.User me = store().users.get(Nearby.user.get("u_id"));
        app.open(new android.content.Intent(app.top(), PersonInfoActivity.class).putExtra("id", them.id));
        assertTrue(app.waitFor(() -> app.text("person_name").equals(them.name)));
        // No followers yet.
        assertEquals("粉丝：0人", app.text("person_fans"));

        app.click("person_concern_btn");
        assertTrue(app.waitForToast("成功关注"));
        assertEquals("取消关注", app.text("person_concern_btn"));
        // Follow is checked on the server's user record, both after following and after
        // unfollowing.
        assertTrue(me.follows.contains(them.id));
        app.click("person_concern_btn");
        assertTrue(app.waitForToast("取消关注"));
        assertFalse(me.follows.contains(them.id));

        app.click("person_more");
        app.click("pop_blacklist");
        app.click("btn_dialog_confirm");
        assertTrue(app.waitForToast("加入成功"));
        // Blacklisting needs the confirm dialog first; then the target is in my blacks.
        assertTrue(me.blacks.contains(them.id));

        app.click("person_remark_set");
        assertTrue(app.waitForScreen(RemarkInfoActivity.class));
        app.type("remark_name_input", "老王");
        app.type("remark_phone_input", "13900000000");
        app.click("remark_finish_btn");
        assertTrue(app.waitForToast("设置成功"));
        // Remarks are kept per target id, with the name at index 0.
        assertEquals("老王", me.remarks.get(them.id)[0]);

        assertTrue(app.waitForScreen(PersonInfoActivity.class));
        app.click("person_other");
        assertTrue(app.waitForScreen(OtherInfoActivity.class));
        assertFalse(app.text("other_aylid").isEmpty());
    }

    @Test
    public void reportAUser() throws Exception {
        LinkedTreeMap<String, String> other = Nearby.other("30.0000", "120.0000");
        AppDriver app = Nearby.open();
        app.open(new android.content.Intent(app.top(), PersonInfoActivity.class).putExtra("id", other.get("u_id")));
        app.click("person_more");
        app.click("pop_report");
        app.click("report_material_layout");
        assertTrue(app.waitForScreen(ReportTypeActivity.class));
        assertEquals("资料举报", app.text("report_title"));
        // Reason index 4 is the one whose text is asserted as report.content below.
        app.clickItem("report_list", 4);
        app.click("report_btn");
        assertTrue(app.waitForScreen(ReportProofActivity.class));
        app.clickItem("report_grid_view", 0);
        // The picker is answered with one generated 1x1 PNG file.
        app.pick(new File(Nearby.pictures(1).get(0)));
        app.click("report_btn");
        assertTrue(app.waitForScreen(ReportSuccessActivity.class));
        // The newest report in the store is this one.
        Store.Report report = store().reports.get(store().reports.size() - 1);
        assertEquals(other.get("u_id"), report.target);
        assertEquals("资料", report.type);
        assertEquals("TA的账号被盗了", report.content);
        assertEquals(1, report.pics.size());
    }

    @Test
    public void grabAPacketThenItsDetailAndHistory() {
        LinkedTreeMap<String, String> other = Nearby.other("30.0000", "120.0000");
        // 10.00 split into 2 shares.
        String packet = Nearby.packet(other, "10.00", "2");
        AppDriver app = Nearby.open();
        app.clickItem("nearby_tablayout", 1);
        RecyclerView list = (RecyclerView) app.find("task_recycleview");
        assertTrue(app.waitFor(() -> Nearby.tasks(list).contains(packet)));
        int row = Nearby.tasks(list).indexOf(packet);
        app.clickItem("task_recycleview", row);
        app.click("pop_chai");
        assertTrue(app.waitFor(() -> app.find("pop_rp_open").isShown()));
        String got = app.text("pop_grab_money");
        // The balance equals the amount shown, so the grab is the only money this new account
        // holds.
        assertEquals(0, new BigDecimal(got).compareTo(store().users.get(Nearby.user.get("u_id")).balance));
        app.click("pop_rp_cancel");
        // The grabbed row's button now reads 已抢.
        assertEquals("已抢", ((android.widget.TextView) list.findViewHolderForAdapterPosition(row).itemView.findViewById(R.id.item_rp_grab)).getText().toString());

        app.clickItem("task_recycleview", row);
        assertTrue(app.waitForScreen(RPDetailActivity.class));
        assertTrue(app.waitFor(() -> ((android.widget.ListView) app.find("rp_list")).getCount() == 1));
        // One of the two shares is taken.
        assertEquals("已领取1/2个", app.text("rp_prompt"));
        app.click("rp_record");
        assertTrue(app.waitForScreen(RPRecordActivity.class));
        // The record screen shows the same amount with 元 appended.
        assertTrue(app.waitFor(() -> app.text("rp_cost").equals(got + "元")));
    }

    @Test
    public void publishATaskPaidFromTheBalance() {
        AppDriver app = Nearby.open();
        String me = Nearby.user.get("u_id");
        Nearby.wallet(me, "100.00");
        TestSupport.prefs().edit().putString("is_set", "1").commit();
        app.clickItem("nearby_tablayout", 1);
        app.click("task_release");
        app.click("pop_release_task");
        assertTrue(app.waitForScreen(TaskReleaseActivity.class));
        assertEquals("发布任务", app.text("release_title"));
        Nearby.fillTask(app);
        app.click("release_sure_btn");
        // Nearby.wallet set the pay password to 123456, so this payment goes through.
        Nearby.payFromBalance(app, "123456");
        assertTrue(app.waitForToast("发布成功"));
        Store.Mission task = store().missions.values().stream().filter(m -> m.uid.equals(me)).findFirst().get();
        assertEquals("1", task.status);
        assertEquals("人民广场", task.area);
        // 100.00 − 20 pay − 5 fare = 75.00.
        assertEquals(0, new BigDecimal("75.00").compareTo(store().users.get(me).balance));
    }

    @Test
    public void beansToOnePersonAndAGroupPacket() {
        LinkedTreeMap<String, String> other = Nearby.other("30.0000", "120.0000");
        AppDriver app = Nearby.open();
        String me = Nearby.user.get("u_id");
        Nearby.wallet(me, "100.00");
        TestSupport.prefs().edit().putString("is_set", "1").commit();
        app.open(new android.content.Intent(app.top(), RPDouActivity.class).putExtra("uid", other.get("u_id")));
        app.type("rp_money_input", "5");
        app.type("rp_remark_input", "谢谢");
        app.click("rp_send_btn");
        Nearby.payFromBalance(app, "123456");
        assertTrue(app.waitFor(() -> app.top() instanceof MainActivity));
        // 100.00 − 5 in beans = 95.00.
        assertEquals(0, new BigDecimal("95.00").compareTo(store().users.get(me).balance));
        // The beans are recorded as a mission to the other user's uid, with status "1".
        assertTrue(store().missions.values().stream().anyMatch(m -> m.uid.equals(me) && other.get("u_id").equals(m.toUid) && m.status.equals("1")));

        app.clickItem("nearby_tablayout", 1);
        app.click("task_release");
        app.click("pop_release_rp");
        assertTrue(app.waitForScreen(RPSendActivity.class));
        app.type("rp_money_input", "20");
        app.type("rp_count_input", "4");
        app.click("rp_send_btn");
        // WeChat: the order is made, the provider never says it is paid
        assertTrue(app.waitFor(() -> app.popup() != null && app.popup().getContentView().findViewById(R.id.pay_wx_layout) != null));
        app.click("pay_wx_layout");
        app.click("pay_sure");
        // Half a second passes and the screen is unchanged, since no paid result arrives.
        app.wait(500);
        assertTrue(app.top() instanceof RPSendActivity);
        // The group packet is this user's mission of type "2"; it stays at status "0", and the
        // balance is still 95.00.
        Store.Mission group = store().missions.values().stream().filter(m -> m.uid.equals(me) && m.type.equals("2")).findFirst().get();
        assertEquals("0", group.status);
        assertEquals(0, new BigDecimal("95.00").compareTo(store().users.get(me).balance));
    }
}
