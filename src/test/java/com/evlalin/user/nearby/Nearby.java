package com.evlalin.user.nearby;

import static org.junit.Assert.assertTrue;

import android.Manifest;

import android.support.v7.widget.RecyclerView;

import com.evlalin.user.R;
import com.evlalin.user.TestSupport;
import com.evlalin.user.discover.banner.EnrollEntity;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.evlalin.user.nearby.task.TaskEntity;
import com.evlalin.user.nearby.task.TaskReleaseActivity;
import com.evlalin.user.util.MD5;
import com.evlalin.user.run.AppDriver;
import com.google.gson.internal.LinkedTreeMap;

import org.robolectric.RuntimeEnvironment;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;
import server.Store;

import java.io.File;
import java.io.FileOutputStream;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** A logged-in user taken from the app's start to the nearby tab (the first tab). */
class Nearby {

    static LinkedTreeMap<String, String> user;

    static final String PNG = "iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAYAAAAfFcSJAAAADUlEQVR42mP8z8DwHwAFBQIAX8jx0gAAAABJRU5ErkJggg==";

    /** The nearby tab with the storage, location and camera permissions already given. */
    static AppDriver open() {
        user = TestSupport.login(TestSupport.register("123456"), "123456");
        return TestSupport.startToTabs(new AppDriver());
    }

    static final String[] PERMISSIONS = {Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.CAMERA};

    static AppDriver start() {
        user = TestSupport.login(TestSupport.register("123456"), "123456");
        return TestSupport.start(new AppDriver());
    }

    /** Another account, logged in on the server only, standing at lat/lng. */
    static LinkedTreeMap<String, String> other(String lat, String lng) {
        LinkedTreeMap<String, String> saved = user;
        String phone = TestSupport.register("123456");
        Map<String, String> map = new HashMap<>();
        map.put("u_mobile", phone);
        map.put("u_password", TestSupport.md5("123456"));
        @SuppressWarnings("unchecked")
        LinkedTreeMap<String, String> data = (LinkedTreeMap<String, String>) TestSupport.ok(TestSupport.api().login(map).toBlocking().first()).getData();
        Map<String, String> pos = TestSupport.auth(data);
        pos.put("u_latitude", lat);
        pos.put("u_longitude", lng);
        TestSupport.ok(TestSupport.api().showEncounter(pos).toBlocking().first());
        user = saved;
        return data;
    }



    /** Gives a user money and the pay password 123456 on the server. */
    static void wallet(String uid, String money) {
        Store.User u = TestSupport.backend().store.users.get(uid);
        u.balance = new BigDecimal(money);
        try {
            u.payPassword = MD5.getMD5("123456");
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    /** Gives a user a head image (a 1x1 PNG) through the server. */
    static void headImage(Map<String, String> who) {
        byte[] png = Base64.getDecoder().decode(PNG);
        List<MultipartBody.Part> parts = new MultipartBody.Builder().setType(MultipartBody.FORM)
                .addFormDataPart("u_id", who.get("u_id")).addFormDataPart("token", who.get("token"))
                .addFormDataPart("pic1", "head.png", RequestBody.create(MediaType.parse("image/png"), png)).build().parts();
        TestSupport.ok(TestSupport.api().portraitUpdate(parts).toBlocking().first());
    }

    /** A paid group red packet of another user: its mo_id. */
    static String packet(Map<String, String> who, String cost, String num) {
        wallet(who.get("u_id"), "500.00");
        Map<String, String> map = TestSupport.auth(who);
        map.put("mo_cost", cost);
        map.put("mo_num", num);
        EnrollEntity order = TestSupport.api().rpSend(map).toBlocking().first();
        Map<String, String> pay = TestSupport.auth(who);
        pay.put("id", order.getData().getId());
        pay.put("type", order.getData().getType());
        try {
            pay.put("payword", MD5.getMD5("123456"));
        } catch (Exception e) {
            throw new AssertionError(e);
        }
        TestSupport.ok(TestSupport.api().yuePay(pay).toBlocking().first());
        return TestSupport.backend().store.pays.get(order.getData().getId()).ref;
    }

    /** Pays the order on screen from the balance with this pay password. */
    static void payFromBalance(AppDriver app, String password) {
        assertTrue(app.waitFor(() -> app.popup() != null && app.popup().getContentView().findViewById(R.id.pay_ye_layout) != null));
        app.click("pay_ye_layout");
        app.click("pay_sure");
        assertTrue(app.waitFor(() -> app.popup() != null && app.popup().getContentView().findViewById(R.id.pay_keybord) != null));
        for (char c : password.toCharArray()) {
            app.clickItem("pay_keybord", c == '0' ? 10 : c - '1');
        }
    }

    /** Taps the view with this id in the row at this data position of a list, shown or not. */
    static void tapRow(AppDriver app, RecyclerView list, int position, int id) {
        list.scrollToPosition(position);
        assertTrue(app.waitFor(() -> list.findViewHolderForAdapterPosition(position) != null));
        list.findViewHolderForAdapterPosition(position).itemView.findViewById(id).performClick();
        app.settle();
    }

    /** The people a nearby list shows, by u_id. */
    @SuppressWarnings("unchecked")
    static List<String> ids(RecyclerView list) {
        List<String> ids = new ArrayList<>();
        for (Object p : ((BaseQuickAdapter<Object, ?>) list.getAdapter()).getData()) {
            try {
                java.lang.reflect.Method id = p.getClass().getMethod("getU_id");
                id.setAccessible(true);
                ids.add((String) id.invoke(p));
            } catch (ReflectiveOperationException e) {
                throw new AssertionError(e);
            }
        }
        return ids;
    }

    /** The tasks and packets the task list shows, by mo_id. */
    @SuppressWarnings("unchecked")
    static List<String> tasks(RecyclerView list) {
        List<String> ids = new ArrayList<>();
        for (TaskEntity.TaskItem t : ((BaseQuickAdapter<TaskEntity.TaskItem, ?>) list.getAdapter()).getData()) {
            ids.add(t.getMo_id());
        }
        return ids;
    }

    /** Picture files as the image picker hands them back. */
    static ArrayList<String> pictures(int count) {
        ArrayList<String> paths = new ArrayList<>();
        try {
            for (int i = 0; i < count; i++) {
                File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), "proof" + i + ".png");
                FileOutputStream out = new FileOutputStream(file);
                out.write(Base64.getDecoder().decode(PNG));
                out.close();
                paths.add(file.getPath());
            }
        } catch (Exception e) {
            throw new AssertionError(e);
        }
        return paths;
    }

    /** Fills the task form: the first task type, content, place, a start time of now, pay and fare. */
    static void fillTask(AppDriver app) {
        assertTrue(app.waitFor(() -> {
            try {
                java.lang.reflect.Field skills = TaskReleaseActivity.class.getDeclaredField("mSkills");
                skills.setAccessible(true);
                return skills.get(app.top()) != null;
            } catch (ReflectiveOperationException e) {
                throw new AssertionError(e);
            }
        }));
        app.click("release_skill_layout");
        app.click("pop_sure");
        app.type("release_content_input", "帮我取个快递");
        app.type("release_address_input", "人民广场");
        app.click("release_start_time");
        app.click("pop_sure");
        app.type("release_pay_money", "20");
        app.type("release_travel_cost", "5");
    }
}
