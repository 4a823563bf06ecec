/*
 * Drives the signed-in app under Robolectric with push payloads, chat-connection status changes
 * and an EventBus event, then checks the screen, dialog or toast that results and what the test
 * backend stored. Every test starts from setUp, which signs up a fresh user and keeps its id as
 * the key into the backend's users map. push() hands a JSON payload to the push SDK and settles
 * the app before any assertion runs. Payloads are built by string concatenation with type, status,
 * id, content and an optional user card from userJson. beanPacket makes a real, paid packet on the
 * backend, so a push can name an id that the backend will accept.
 */
package com.evlalin.user.getui;

import com.evlalin.user.TestSupport;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.TextView;

import com.evlalin.user.event.Event;
import com.evlalin.user.login.LoginActivity;
import com.evlalin.user.login.StartingActivity;
import com.evlalin.user.login.Steps;
import com.evlalin.user.main.MainActivity;
import com.evlalin.user.main.MyAlertActivity;
import com.evlalin.user.message.system.MessageTypeActivity;
import com.evlalin.user.nearby.redpacket.RPDouActivity;
import com.evlalin.user.personal.oaccept.OrderAcceptActivity;
import com.evlalin.user.personal.orelease.OrderDetailActivity;
import com.evlalin.user.personal.orelease.OrderReleaseActivity;
import com.evlalin.user.personal.orelease.PersonalTab;
import com.evlalin.user.run.AppDriver;
import com.igexin.sdk.PushManager;

import io.rong.imlib.RongIMClient;

import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import server.Store;

/** Pushes and the chat connection, from their delivery to the screens they open. */
@RunWith(RobolectricTestRunner.class)
public class PushJobsTest {
    /**
     * Driver for the app's screens, rebuilt in setUp for each test.
     */
    private AppDriver app;
    /**
     * Id that signing up stored in prefs; tests look the backend user up by it.
     */
    private String myId;

    @Before
    public void setUp() {
        // Each test begins with a newly registered user with password "secret1", logged in and on
        // the tab screen.
        app = new AppDriver();
        Steps.signedUp(app, "secret1");
        myId = Steps.prefs().getString("user_id", "");
    }

    private void push(String payload) {
        // The delivery result is asserted, so a payload the SDK refuses fails here instead of at a
        // later screen check.
        assertTrue(PushManager.getInstance().deliverPayload(payload));
        app.settle();
    }

    private String userJson(Map<String, Object> user) {
        // Only u_id comes from the map; the name, age "25" and score "3" are fixed, and these are
        // the values the card assertions compare against.
        return "{\"u_id\":\"" + user.get("u_id") + "\",\"u_name\":\"阿明\",\"u_headimg\":\"\",\"u_sex\":\"2\","
                + "\"u_birth\":\"25\",\"u_score\":\"3\"}";
    }

    @Test
    public void clientIdIsStoredAndOrderPushesOpenTheOrderScreens() {
        // The client id in prefs must be non-empty and equal to the backend user's cid, which
        // shows the app sent it to the server.
        String cid = Steps.prefs().getString("cid", "");
        assertTrue(!cid.isEmpty());
        assertEquals(cid, Steps.backend().store.users.get(myId).cid);

        String order = PersonalTab.task(myId, Steps.prefs().getString("user_token", ""), "取快递", "10");
        // Type 1 with status 2 opens OrderDetailActivity for the given id, and back from it leads
        // to OrderReleaseActivity at index 1.
        push("{\"type\":\"1\",\"status\":\"2\",\"id\":\"" + order + "\",\"content\":\"订单有人接了\"}");
        assertEquals(OrderDetailActivity.class, app.top().getClass());
        assertEquals(order, app.top().getIntent().getStringExtra("id"));
        // Waiting for the dialog to close first makes back act on the activity rather than dismiss
        // the dialog.
        assertTrue(app.waitFor(() -> app.dialog() == null));
        app.back();
        assertEquals(OrderReleaseActivity.class, app.top().getClass());
        assertEquals(1, app.top().getIntent().getIntExtra("index", -1));

        app.home(true);
        // With status 4 the same order id opens the detail again, but the back stack differs:
        // OrderAcceptActivity at index 2, then MainActivity.
        push("{\"type\":\"1\",\"status\":\"4\",\"id\":\"" + order + "\",\"content\":\"订单已完成\"}");
        assertEquals(order, app.top().getIntent().getStringExtra("id"));
        assertTrue(app.waitFor(() -> app.dialog() == null));
        app.back();
        assertEquals(OrderAcceptActivity.class, app.top().getClass());
        assertEquals(2, app.top().getIntent().getIntExtra("index", -1));
        app.back();
        assertEquals(MainActivity.class, app.top().getClass());
    }

    @Test
    public void pushesWhenLoggedOutOrBehindOpenLoginOrTheMessageTab() {
        app.home(true);
        // Type 4 with an empty id and no user card opens MessageTypeActivity; back from it lands
        // on MainActivity at index 2.
        push("{\"type\":\"4\",\"status\":\"\",\"id\":\"\",\"content\":\"你遇见了阿明\"}");
        assertEquals(MessageTypeActivity.class, app.top().getClass());
        app.back();
        assertTrue(app.top() instanceof MainActivity);
        assertEquals(2, app.top().getIntent().getIntExtra("index", -1));

        // commit() writes synchronously, so the push below already sees the logged-out state and
        // opens LoginActivity with an empty source instead of the order.
        Steps.prefs().edit().putString("is_login", "no_login").commit();
        push("{\"type\":\"1\",\"status\":\"2\",\"id\":\"77\",\"content\":\"订单有人接了\"}");
        assertEquals(LoginActivity.class, app.top().getClass());
        assertEquals("", app.top().getIntent().getStringExtra("source"));
    }

    @Test
    public void redPacketFromAPushIsGrabbedOnceWithTheBackendsAmount() {
        Map<String, Object> sender = TestSupport.otherUser();
        // The packet goes from the other user to me for "2.5"; type 2 with status 6 carries the
        // packet id and the sender's card.
        String packet = beanPacket(sender, myId, "2.5");
        String payload = "{\"type\":\"2\",\"status\":\"6\",\"id\":\"" + packet + "\",\"content\":\"阿明给你抛了豆豆\","
                + "\"user\":" + userJson(sender) + "}";
        push(payload);
        assertEquals(MyAlertActivity.class, app.top().getClass());
        assertEquals("阿明给你抛了豆豆", ((TextView) app.find("text_dialog_message")).getText().toString());
        app.click("btn_dialog_confirm");
        assertEquals("阿明", ((TextView) app.find("pop_nickname")).getText().toString());
        app.click("pop_chai");
        assertTrue(app.waitFor(() -> app.find("pop_grab_success").isShown()));
        // The popup shows the amount with two decimals; the balance uses compareTo, so 2.5 and
        // 2.50 count as equal even though their scales differ.
        assertEquals("2.50", ((TextView) app.find("pop_grab_money")).getText().toString());
        assertEquals(0, new java.math.BigDecimal("2.50").compareTo(Steps.backend().store.users.get(myId).balance));

        app.click("pop_rp_cancel");
        // The same payload a second time reaches the grab button again, but the backend refuses a
        // second grab and the app shows that toast.
        push(payload);
        app.click("btn_dialog_confirm");
        app.click("pop_chai");
        assertTrue(app.waitForToast("已经抢过该红包了"));
    }

    @Test
    public void ownRedPacketCannotBeGrabbed() {
        Map<String, Object> other = TestSupport.otherUser();
        // Here the packet is sent by me, so my id and token from prefs go in as the sender, and
        // the push shows the receiver's card.
        String packet = beanPacket(Map.of("u_id", myId, "token", Steps.prefs().getString("user_token", "")),
                (String) other.get("u_id"), "1");
        push("{\"type\":\"2\",\"status\":\"6\",\"id\":\"" + packet + "\",\"content\":\"红包\",\"user\":" + userJson(other) + "}");
        app.click("btn_dialog_confirm");
        app.click("pop_chai");
        assertTrue(app.waitForToast("不能抢自己的红包哦～"));
    }

    @Test
    public void encounterAlertShowsTheCardAndItsButtons() {
        Map<String, Object> other = TestSupport.otherUser();
        push("{\"type\":\"4\",\"status\":\"\",\"id\":\"\",\"content\":\"你遇见了阿明\",\"user\":" + userJson(other) + "}");
        app.click("btn_dialog_confirm");
        assertEquals("阿明", ((TextView) app.find("pop_nickname")).getText().toString());
        // The card shows u_birth as age and u_score as grade, using the values from userJson.
        assertEquals("25", ((TextView) app.find("pop_age")).getText().toString());
        assertEquals("3", ((TextView) app.find("pop_grade")).getText().toString());
        app.click("pop_rp_btn");
        // The red packet button on the card opens RPDouActivity for the card user's id.
        assertEquals(RPDouActivity.class, app.top().getClass());
        assertEquals(other.get("u_id"), app.top().getIntent().getStringExtra("uid"));
    }

    @Test
    public void signedInElsewhereLogsOutWithTheNoticeAndOffersToLogInAgain() {
        RongIMClient.getInstance().setConnectionStatus(
                RongIMClient.ConnectionStatusListener.ConnectionStatus.KICKED_OFFLINE_BY_OTHER_CLIENT);
        app.settle();
        AlertDialog dialog = (AlertDialog) app.dialog();
        // The title is read only if this dialog is Robolectric's latest alert; otherwise "" is
        // compared, which fails the check.
        assertEquals("下线通知", ShadowAlertDialog.getLatestAlertDialog() == dialog
                ? org.robolectric.Shadows.shadowOf(dialog).getTitle().toString() : "");
        // Being kicked offline clears the login flag and the user id locally and also empties the
        // user's token on the backend.
        assertEquals("no_login", Steps.prefs().getString("is_login", ""));
        assertEquals("", Steps.prefs().getString("user_id", ""));
        // the server was told with this client's own credentials, and so ended its session
        assertTrue(app.waitFor(() -> Steps.backend().store.users.get(myId).token.isEmpty()));
        // The negative button leads back to StartingActivity.
        app.button(DialogInterface.BUTTON_NEGATIVE);
        assertEquals(StartingActivity.class, app.top().getClass());
    }

    @Test
    public void blockedAccountGetsOnlyTheExitButton() {
        EventBus.getDefault().post(new Event.RongMessageEvent(true, "{\"content\":\"强制退出，账号被拉黑\"}"));
        app.settle();
        AlertDialog dialog = (AlertDialog) app.dialog();
        assertEquals("您的账号被拉黑，已强制退出", org.robolectric.Shadows.shadowOf(dialog).getMessage().toString());
        // For a blocked account the negative button is hidden, and the positive one closes every
        // screen, leaving no top activity.
        assertEquals(View.GONE, dialog.getButton(DialogInterface.BUTTON_NEGATIVE).getVisibility());
        app.button(DialogInterface.BUTTON_POSITIVE);
        assertEquals(null, app.top());
    }

    /** A bean packet from one user to another, paid, as the backend keeps it; its id. */
    @SuppressWarnings("unchecked")
    private static String beanPacket(Map<String, Object> from, String to, String money) {
        // Posts a task from the sender, marks its payment record paid while holding the store's
        // lock, then confirms it through check_res; the packet id returned is mo_id, while id only
        // keys the payment record.
        Map<String, Object> order = (Map<String, Object>) TestSupport.post("appapi/mission/indicate", "u_id", (String) from.get("u_id"),
                "token", (String) from.get("token"), "mo_cost", money, "u_toid", to, "mo_detail", "豆豆");
        Store store = Steps.backend().store;
        synchronized (store) {
            store.pays.get((String) order.get("id")).paid = true;
        }
        TestSupport.post("appapi/mission/check_res", "u_id", (String) from.get("u_id"), "token", (String) from.get("token"),
                "id", (String) order.get("id"), "type", (String) order.get("type"));
        return (String) order.get("mo_id");
    }
}
