/*
 * Runs the published and taken order lists of the personal tab against the test backend, setting
 * missions up through PersonalTab helpers and then checking the backend's Store directly after
 * each screen action. The first test walks the publisher's four tabs, cancelling an open order,
 * approving a taken one, confirming one and rating one. The second opens a taken order's detail,
 * views its picture and refuses the taker. The third has the app's user take another publisher's
 * order from its detail, then finds orders at each stage in the taken list. Status values the
 * asserts expect: "1" open, "2" taken, "3" approved, "4" confirmed, "5" rated, "6" cancelled.
 */
package com.evlalin.user.personal.orelease;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.evlalin.user.R;
import com.evlalin.user.TestSupport;
import com.evlalin.user.personal.oaccept.OrderAcceptActivity;
import com.evlalin.user.run.AppDriver;
import com.evlalin.user.util.imgbrowser.ImageBrowserActivity;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import server.Store;

/** The orders of the personal tab, from the app's start against the backend. */
@RunWith(RobolectricTestRunner.class)
public class OrderReleaseTest {
    /**
     * A new driver per test; startToTabs or PersonalTab.open brings it to the tabs.
     */
    private AppDriver app;
    /**
     * The backend's Store, read directly to check missions and balances after each action.
     */
    private Store store;

    @Before
    public void setUp() {
        store = TestSupport.backend().store;
        app = new AppDriver();
    }

    /**
     * Confirms whichever confirm dialog the previous click opened.
     */
    private void confirm() {
        app.click("btn_dialog_confirm");
    }

    @Test
    public void publisherCancelsApprovesConfirmsAndRatesByStage() {
        // The app's user is set up before PersonalTab.me, whose id and token go to the task
        // helpers as me[0] and me[1].
        TestSupport.newUser();
        String[] me = PersonalTab.me();
        Map<String, Object> taker = TestSupport.otherUser();
        List<String> open = new ArrayList<>();
        // Six open orders so the first tab overflows its first page.
        for (int i = 0; i < 6; i++) open.add(PersonalTab.task(me[0], me[1], "跑腿" + i, "20"));
        // Each taken helper call gives an order taken by the second user, the later ones moved on
        // further by the publisher's steps: one left for review, one approved, one approved and
        // confirmed.
        String review = PersonalTab.taken(me, taker, "取快递", "20");
        String sure = PersonalTab.taken(me, taker, "代购", "20");
        PersonalTab.step(me, "deal_mission", sure, "accept", "1");
        String rate = PersonalTab.taken(me, taker, "修电脑", "20");
        PersonalTab.step(me, "deal_mission", rate, "accept", "1");
        PersonalTab.step(me, "sure", rate);

        PersonalTab.open(app, "personal_release");
        assertTrue(app.waitForScreen(OrderReleaseActivity.class));
        // The first tab is expected to show five rows at first; scrolling to the last of them must
        // load the sixth through the second page.
        RecyclerView list = PersonalTab.tab(app, 0, 5);
        list.scrollToPosition(5);
        assertTrue("second page", app.waitFor(() -> list.getAdapter().getItemCount() >= 6
                && ((com.chad.library.adapter.base.BaseQuickAdapter<?, ?>) list.getAdapter()).getData().size() == 6));

        // The last task created, which the list is expected to show among its rows.
        String newest = open.get(5);
        app.clickChild("order_recycle_view", PersonalTab.row(list, newest), "item_cancel_btn", false);
        confirm();
        assertTrue(app.waitForToast("取消成功"));
        // Cancelling sets status "6" and changes the publisher's balance, checked here at 25.00.
        assertEquals("6", store.missions.get(newest).status);
        assertEquals(new BigDecimal("25.00"), store.users.get(me[0]).balance);
        // The cancelled order leaves the open tab, dropping its rows from six to five.
        assertEquals(5, ((com.chad.library.adapter.base.BaseQuickAdapter<?, ?>) list.getAdapter()).getData().size());

        RecyclerView reviews = PersonalTab.tab(app, 1, -1);
        app.clickChild("order_recycle_view", PersonalTab.row(reviews, review), "item_interact_btn", false);
        confirm();
        assertTrue(app.waitForToast("订单已同意"));
        assertEquals("3", store.missions.get(review).status);

        RecyclerView sures = PersonalTab.tab(app, 2, -1);
        app.clickChild("order_recycle_view", PersonalTab.row(sures, sure), "item_interact_btn", false);
        confirm();
        assertTrue(app.waitForToast("确认成功"));
        assertEquals("4", store.missions.get(sure).status);
        // Confirming pays the taker, whose balance is checked here at 50.00.
        assertEquals(new BigDecimal("50.00"), store.users.get((String) taker.get("u_id")).balance);

        RecyclerView rates = PersonalTab.tab(app, 3, -1);
        app.clickChild("order_recycle_view", PersonalTab.row(rates, rate), "item_interact_btn", false);
        // The first press comes before any stars are set, and the status stays "4" afterwards, so
        // no rating is sent without stars.
        app.click("pop_evaluate_btn");
        assertEquals("4", store.missions.get(rate).status);
        app.rate("pop_evaluate_star", 4.5f);
        app.click("pop_evaluate_btn");
        assertTrue(app.waitForToast("评价成功"));
        assertEquals("5", store.missions.get(rate).status);
        // The 4.5 stars are stored as the text "4.5".
        assertEquals("4.5", store.missions.get(rate).star);
    }

    @Test
    public void publisherRefusesTheTakerOnTheDetailAndSeesThePictures() {
        TestSupport.newUser();
        String[] me = PersonalTab.me();
        Map<String, Object> taker = TestSupport.otherUser();
        String id = PersonalTab.taken(me, taker, "搬家", "80");
        // The mission gets an image path, and the PNG bytes below go into the backend's uploads,
        // so the detail screen has a picture to load.
        store.missions.get(id).imgs.add("/uploads/room_thumb.jpg");
        java.io.ByteArrayOutputStream png = new java.io.ByteArrayOutputStream();
        // A blank 40×30 bitmap compressed to PNG is enough for the image view to receive a
        // drawable.
        android.graphics.Bitmap.createBitmap(40, 30, android.graphics.Bitmap.Config.ARGB_8888).compress(android.graphics.Bitmap.CompressFormat.PNG, 100, png);
        Store.Upload room = new Store.Upload();
        room.bytes = png.toByteArray();
        room.type = "image/png";
        store.uploads.put("room.jpg", room);

        PersonalTab.open(app, "personal_release");
        // The review tab holds just this one order, so item 0 below is it.
        RecyclerView reviews = PersonalTab.tab(app, 1, 1);
        app.clickItem("order_recycle_view", 0);
        assertTrue(app.waitForScreen(OrderDetailActivity.class));
        assertTrue(app.waitFor(() -> "搬家".equals(((TextView) app.find("task_title")).getText().toString())));
        // The total shown is 85.00 for a task posted at 80.
        assertEquals("85.00", ((TextView) app.find("task_total_cost")).getText().toString());
        assertEquals("同意", ((TextView) app.find("task_interact_btn")).getText().toString());
        // The publisher's chat button is task_chat_btn2, while a taker sees task_chat_btn1.
        assertEquals(View.VISIBLE, app.find("task_chat_btn2").getVisibility());
        assertTrue("the picture from the backend", app.waitFor(() -> ((ImageView) app.find("task_pic1")).getDrawable() != null));

        app.click("task_pic_layout");
        assertTrue(app.waitForScreen(ImageBrowserActivity.class));
        // Coming back from the image browser must return to the same detail screen.
        app.back();
        assertTrue(app.waitForScreen(OrderDetailActivity.class));

        app.click("task_handle_btn");
        confirm();
        assertTrue(app.waitForToast("订单已拒绝"));
        assertTrue(app.waitForScreen(OrderReleaseActivity.class));
        assertEquals("1", store.missions.get(id).status);
        // Refusing returns the order to open status "1" and empties its acceptor.
        assertEquals("", store.missions.get(id).acceptor);
    }

    @Test
    public void otherUserTakesAnOrderAndFollowsItInTheOrdersHeTook() {
        Map<String, Object> publisher = TestSupport.otherUser();
        String[] pub = {(String) publisher.get("u_id"), (String) publisher.get("token")};
        // Here the app's user is the taker, and the other user publishes the orders.
        String meId = TestSupport.newUser();
        Map<String, Object> me = new java.util.HashMap<>();
        me.put("u_id", meId);
        me.put("token", PersonalTab.me()[1]);
        String open = PersonalTab.task(pub[0], pub[1], "遛狗", "30");
        String approved = PersonalTab.taken(pub, me, "家教", "30");
        PersonalTab.step(pub, "deal_mission", approved, "accept", "1");
        String done = PersonalTab.taken(pub, me, "陪练", "30");
        PersonalTab.step(pub, "deal_mission", done, "accept", "1");
        PersonalTab.step(pub, "sure", done);

        TestSupport.startToTabs(app);
        // The open order's detail is opened directly by its id, without going through any list.
        app.top().startActivity(new android.content.Intent(app.top(), OrderDetailActivity.class).putExtra("id", open));
        assertTrue(app.waitForScreen(OrderDetailActivity.class));
        assertTrue(app.waitFor(() -> "接单".equals(((TextView) app.find("task_interact_btn")).getText().toString())));
        assertEquals(View.VISIBLE, app.find("task_chat_btn1").getVisibility());
        // A user who is not the publisher sees the take button but no handle button.
        assertEquals(View.GONE, app.find("task_handle_btn").getVisibility());
        app.click("task_interact_btn");
        confirm();
        assertTrue(app.waitForToast("接单成功"));
        assertEquals("2", store.missions.get(open).status);
        assertEquals(meId, store.missions.get(open).acceptor);
        // After taking the order the app returns to the main screen.
        assertTrue(app.waitForScreen(com.evlalin.user.main.MainActivity.class));

        app.click("main_tab_personal");
        app.click("personal_receive");
        assertTrue(app.waitForScreen(OrderAcceptActivity.class));
        // The taken list's first tab shows the just-taken order still awaiting review, the second
        // the approved one, the third the confirmed one.
        RecyclerView reviews = PersonalTab.tab(app, 0, 1);
        assertEquals(open, PersonalTab.rows(reviews).get(0));
        assertEquals(approved, PersonalTab.rows(PersonalTab.tab(app, 1, 1)).get(0));
        RecyclerView finished = PersonalTab.tab(app, 2, 1);
        assertEquals(done, PersonalTab.rows(finished).get(0));
        // A finished order's row hides its item_task_grab view.
        assertEquals(View.GONE, finished.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.item_task_grab).getVisibility());
        app.clickItem("order_recycle_view", 0);
        assertTrue(app.waitForScreen(OrderDetailActivity.class));
        assertTrue(app.waitFor(() -> "陪练".equals(((TextView) app.find("task_title")).getText().toString())));
        // A finished order's detail offers no action and shows the acceptor section.
        assertEquals(View.GONE, app.find("task_interact_btn").getVisibility());
        assertEquals(View.VISIBLE, app.find("acceptor_layout").getVisibility());
    }
}
