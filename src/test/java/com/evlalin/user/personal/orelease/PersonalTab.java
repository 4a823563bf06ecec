package com.evlalin.user.personal.orelease;

import static org.junit.Assert.assertTrue;

import android.support.v7.widget.RecyclerView;

import com.evlalin.user.TestSupport;
import com.evlalin.user.run.AppDriver;

import java.util.Map;

/** Steps the personal tab's tests share: from the launcher to a row of the personal tab, and other clients' requests. */
public final class PersonalTab {

    private PersonalTab() {
    }

    /** Starts the app from its launcher as the logged-in user and taps this row of the personal tab. */
    public static void open(AppDriver app, String row) {
        TestSupport.startToTabs(app);
        app.click("main_tab_personal");
        app.click(row);
    }

    /** A task this user publishes and pays (the provider's notice stands in the store): its mo_id. */
    @SuppressWarnings("unchecked")
    public static String task(String uid, String token, String title, String cost) {
        Map<String, Object> pay = (Map<String, Object>) TestSupport.post("appapi/mission/do_mission", "u_id", uid, "token", token,
                "cate_id", "1", "cate_title", title, "mo_detail", title + "，谢谢", "mo_area", "城南",
                "mo_gmt_start", "2030-01-02 10:30:00", "mo_commision", "5", "mo_cost", cost);
        TestSupport.backend().store.pays.get((String) pay.get("id")).paid = true;
        TestSupport.post("appapi/mission/check_res", "u_id", uid, "token", token, "id", (String) pay.get("id"), "type", "1");
        return (String) pay.get("mo_id");
    }

    /** A task of this publisher that the other user has taken: its mo_id. */
    public static String taken(String[] publisher, Map<String, Object> taker, String title, String cost) {
        String id = task(publisher[0], publisher[1], title, cost);
        TestSupport.post("appapi/mission/accept_mission", "u_id", (String) taker.get("u_id"), "token", (String) taker.get("token"), "mo_id", id);
        return id;
    }

    /** The publisher moves the order on: "deal_mission" with accept, or "sure", or "evaluate" with star. */
    public static void step(String[] publisher, String path, String id, String... more) {
        String[] fields = new String[6 + more.length];
        String[] base = {"u_id", publisher[0], "token", publisher[1], "mo_id", id};
        System.arraycopy(base, 0, fields, 0, 6);
        System.arraycopy(more, 0, fields, 6, more.length);
        TestSupport.post("appapi/mission/" + path, fields);
    }

    /** The logged-in user's id and token. */
    public static String[] me() {
        return new String[]{TestSupport.prefs().getString("user_id", ""), TestSupport.prefs().getString("user_token", "")};
    }

    /** Turns to this tab of the order screen and waits for its list to hold this many rows (-1: any). */
    public static RecyclerView tab(AppDriver app, int page, int rows) {
        app.clickItem("order_viewpager", page);
        RecyclerView list = (RecyclerView) app.find("order_recycle_view");
        assertTrue("rows on tab " + page, app.waitFor(() -> ((com.chad.library.adapter.base.BaseQuickAdapter<?, ?>) list.getAdapter()).getData().size() == rows
                || rows < 0 && !((com.chad.library.adapter.base.BaseQuickAdapter<?, ?>) list.getAdapter()).getData().isEmpty()));
        return list;
    }

    /** The data position of this order in the list. */
    @SuppressWarnings("unchecked")
    public static int row(RecyclerView list, String id) {
        java.util.List<OrderEntity.OrderItem> data = ((com.chad.library.adapter.base.BaseQuickAdapter<OrderEntity.OrderItem, ?>) list.getAdapter()).getData();
        for (int i = 0; i < data.size(); i++) if (data.get(i).getMo_id().equals(id)) return i;
        throw new AssertionError("no row for order " + id);
    }

    /** The orders the list shows, by mo_id. */
    @SuppressWarnings("unchecked")
    public static java.util.List<String> rows(RecyclerView list) {
        java.util.List<String> ids = new java.util.ArrayList<>();
        for (OrderEntity.OrderItem item : ((com.chad.library.adapter.base.BaseQuickAdapter<OrderEntity.OrderItem, ?>) list.getAdapter()).getData())
            ids.add(item.getMo_id());
        return ids;
    }
}
