package com.evlalin.user.discover;

import static com.evlalin.user.TestSupport.api;
import static com.evlalin.user.TestSupport.newUser;
import static com.evlalin.user.TestSupport.ok;
import static com.evlalin.user.TestSupport.prefs;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Intent;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;
import android.view.View;
import android.widget.TextView;

import com.evlalin.user.R;
import com.evlalin.user.TestSupport;
import com.evlalin.user.discover.love.LoveFragment;
import com.evlalin.user.util.dialog.Dialog;
import com.evlalin.user.discover.banner.EnrollActivity;
import com.evlalin.user.discover.detail.DiaryDetailActivity;
import com.evlalin.user.discover.diary.DiaryEntity;
import com.evlalin.user.discover.diary.DiaryFilterActivity;
import com.evlalin.user.discover.release.DiaryTxtActivity;
import com.evlalin.user.main.MainActivity;
import com.evlalin.user.run.AppDriver;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/**
 * The discover tab's jobs, from MainActivity's discover tab against the replacement backend.
 */
@RunWith(RobolectricTestRunner.class)
public class DiscoverTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private AppDriver d;

    @Before
    public void setUp() {
        TestSupport.backend();
        d = new AppDriver();
    }

    /** Logs in a new user at a place; the feeds send nothing without one. */
    private String user() {
        String id = newUser();
        prefs().edit().putString("lng", "116.40").putString("lat", "39.90").commit();
        return id;
    }

    /** Posts a diary through the server as the logged-in user. */
    private void post(String content, String anonymous, String to) {
        Map<String, String> map = new HashMap<>();
        map.put("u_id", prefs().getString("user_id", ""));
        map.put("token", prefs().getString("user_token", ""));
        map.put("dy_content", content);
        map.put("dy_show", "1");
        map.put("dy_longitude", "116.40");
        map.put("dy_latitude", "39.90");
        map.put("dy_type", "1");
        map.put("dy_anonymous", anonymous);
        map.put("dy_to", to);
        ok(api().diaryTextRelease(map).toBlocking().first());
    }

    private List<DiaryEntity.DiaryModel.DiaryItem> feed(String type) {
        Map<String, String> map = new HashMap<>();
        map.put("u_id", prefs().getString("user_id", ""));
        map.put("token", prefs().getString("user_token", ""));
        map.put("lng", "116.40");
        map.put("lat", "39.90");
        map.put("type", type);
        map.put("page", "0");
        return api().queryDiaryList(map).toBlocking().first().getData().getDiary();
    }

    private void openDiscover() {
        TestSupport.grantPermissions();
        app.startActivity(new Intent(app, MainActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        d.settle();
        d.click("main_tab_discover");
    }

    /** The row at this data position of the first list with this id (the header sits at 0). */
    private View row(String listId, int position) {
        RecyclerView list = (RecyclerView) d.find(listId);
        d.waitFor(() -> list.getAdapter().getItemCount() > position + 1);
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 4000);
        return list.findViewHolderForAdapterPosition(position + 1).itemView;
    }

    private String text(View row, String idName) {
        return ((TextView) row.findViewById(app.getResources().getIdentifier(idName, "id", app.getPackageName()))).getText().toString();
    }

    @Test
    public void bannerOpensEnrolmentWhichChecksItsInput() {
        user();
        openDiscover();
        ViewPager pager = (ViewPager) ((ViewGroup) d.find("discover_banner")).getChildAt(0);
        assertTrue(d.waitFor(() -> pager.getAdapter() != null && pager.getAdapter().getCount() == 2));
        ((View) pager.getAdapter().instantiateItem(pager, 1)).performClick();
        d.settle();
        assertTrue(d.waitForScreen(EnrollActivity.class));
        assertTrue(d.waitFor(() -> ((TextView) d.find("enroll_sure_btn")).getText().toString().equals("确认报名")));
        d.type("enroll_name_input", "张三");
        d.type("enroll_mobile_input", "13800001111");
        d.click("enroll_sure_btn");
        assertEquals("请选择您的性别", ShadowToast.getTextOfLatestToast());
        d.click("enroll_sex");
        d.click("pop_rb_female");
        d.click("pop_sure_btn");
        assertEquals("10元", ((TextView) d.find("enroll_cost")).getText().toString());
    }

    @Test
    public void feedShowsDiariesAndPraisesOne() {
        newUser();
        post("今天天气不错", "0", "");
        user();
        openDiscover();
        View row = row("diary_recycleview", 0);
        assertEquals("今天天气不错", text(row, "item_diary_content_txt"));
        assertEquals("(0)", text(row, "item_diary_praise"));
        row.findViewById(R.id.item_diary_praise_img).performClick();
        assertTrue(d.waitFor(() -> "(1)".equals(text(row("diary_recycleview", 0), "item_diary_praise"))));
        assertEquals("2", feed("1").get(0).getIs_support());
    }

    @Test
    public void filterOpensFromTheFeedHeaderAndReturnsItsChoice() {
        user();
        openDiscover();
        RecyclerView list = (RecyclerView) d.find("diary_recycleview");
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 4000);
        d.click("diary_filter");
        assertTrue(d.waitForScreen(DiaryFilterActivity.class));
        d.click("filter_sex_female_layout");
        d.click("filter_sure_btn");
        assertTrue(d.waitForScreen(MainActivity.class));
    }

    @Test
    public void detailTakesACommentFromTheBarAndRefusesAnEmptyOne() {
        user();
        post("我的日记", "0", "");
        String id = feed("1").get(0).getDy_id();
        app.startActivity(new Intent(app, DiaryDetailActivity.class).putExtra("id", id).putExtra("source", "diary")
                .putExtra("position", 0).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        assertTrue(d.waitFor(() -> "我的日记".equals(((TextView) d.find("diary_content_txt")).getText().toString())));
        d.click("emotion_send");
        assertEquals("请输入评论内容", ShadowToast.getTextOfLatestToast());
        d.type("emotion_input", "沙发");
        d.click("emotion_send");
        assertTrue(d.waitForToast("发送成功"));
        assertTrue(d.waitFor(() -> ((android.widget.ListView) d.find("diary_listview")).getCount() == 1));
        assertEquals("1", feed("1").get(0).getDy_comment_num());
    }

    @Test
    public void textDiaryIsPublishedFromTheReleasePopupAndNeedsText() {
        user();
        openDiscover();
        d.click("discover_release");
        d.click("pop_diary_txt");
        assertTrue(d.waitForScreen(DiaryTxtActivity.class));
        d.click("diary_release_btn");
        assertEquals("发点什么吧～", ShadowToast.getTextOfLatestToast());
        d.type("diary_input", "新日记");
        d.click("diary_release_btn");
        assertTrue(d.waitForToast("发布成功"));
        assertEquals("新日记", feed("1").get(0).getDy_content());
    }

    @Test
    public void confessionDeletedInItsDetailLeavesTheWall() {
        user();
        post("喜欢你", "3", "小红");
        openDiscover();
        ((TabLayout) d.find("discover_tabLayout")).getTabAt(2).select();
        d.settle();
        Fragment love = null;
        for (Fragment discover : ((MainActivity) d.top()).getSupportFragmentManager().getFragments()) {
            for (Fragment f : discover.getChildFragmentManager().getFragments()) {
                if (f instanceof LoveFragment) love = f;
            }
        }
        final RecyclerView wall = (RecyclerView) love.getView().findViewById(R.id.diary_recycleview);
        assertTrue(d.waitFor(() -> wall.getAdapter().getItemCount() == 1));
        wall.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        wall.layout(0, 0, 1080, 4000);
        wall.findViewHolderForAdapterPosition(0).itemView.performClick();
        assertTrue(d.waitForScreen(DiaryDetailActivity.class));
        assertTrue(d.waitFor(() -> "表白正文".equals(((TextView) d.find("diary_title")).getText().toString())));
        d.click("diary_delete");
        Dialog.mAlertDialog.findViewById(R.id.btn_dialog_confirm).performClick();
        assertTrue(d.waitForScreen(MainActivity.class));
        assertEquals(0, wall.getAdapter().getItemCount());
        assertEquals(0, feed("3").size());
    }
}
