/*
 * Robolectric tests of the discover features. Each test prepares users and diaries at the shared
 * backend through ApiServer calls, then drives the app with AppDriver and checks both the screen
 * and what the server reports. Login state lives in the shared preferences, so the user who logged
 * in last is the one the app and the post, postAs and feed helpers act as. The discover feed list
 * has a header row, so data position n is adapter position n + 1 there.
 */
package com.evlalin.user.discover;

import static com.evlalin.user.TestSupport.api;
import static com.evlalin.user.TestSupport.newUser;
import static com.evlalin.user.TestSupport.ok;
import static com.evlalin.user.TestSupport.prefs;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;
import android.view.View;
import android.widget.TextView;

import com.evlalin.user.TestSupport;
import com.evlalin.user.discover.banner.EnrollActivity;
import com.evlalin.user.discover.datum.DiaryMineActivity;
import com.evlalin.user.discover.datum.DiaryOtherActivity;
import com.evlalin.user.discover.message.DiaryMessageActivity;
import com.evlalin.user.discover.release.DiaryAlbumActivity;
import com.evlalin.user.discover.release.DiaryVideoActivity;
import com.evlalin.user.discover.release.VideoRecordActivity;
import com.evlalin.user.discover.detail.DiaryDetailActivity;
import com.evlalin.user.discover.diary.DiaryEntity;
import com.evlalin.user.discover.diary.DiaryFilterActivity;
import com.evlalin.user.discover.release.DiaryTxtActivity;
import com.evlalin.user.main.MainActivity;
import com.evlalin.user.run.AppDriver;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import server.Store;

/**
 * The discover tab's jobs, from MainActivity's discover tab against the replacement backend.
 */
@RunWith(RobolectricTestRunner.class)
public class DiscoverTest {

    /**
     * The application context, used to start activities directly and to look up view ids by name.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    private AppDriver d;

    @Before
    public void setUp() {
        // Starts the backend on first use and points the app's base URL and HTTP proxy at it
        // before any app code in the test runs.
        TestSupport.backend();
        d = new AppDriver();
    }

    /** Logs in a new user at a place; the feeds send nothing without one. */
    private String user() {
        String id = newUser();
        // The lng and lat keys hold a fixed place, the same one that post and feed send.
        prefs().edit().putString("lng", "116.40").putString("lat", "39.90").commit();
        return id;
    }

    /** Posts a diary through the server as the logged-in user. */
    private void post(String content, String anonymous, String to) {
        Map<String, String> map = new HashMap<>();
        // Reads the ids that TestSupport.login stored under user_id and user_token, so the diary
        // belongs to the user who logged in last.
        map.put("u_id", prefs().getString("user_id", ""));
        map.put("token", prefs().getString("user_token", ""));
        map.put("dy_content", content);
        map.put("dy_show", "1");
        map.put("dy_longitude", "116.40");
        map.put("dy_latitude", "39.90");
        map.put("dy_type", "1");
        // The tests use 0 for an ordinary diary, and 3 with a recipient in dy_to for a confession
        // that shows on the wall tab and in feed type 3.
        map.put("dy_anonymous", anonymous);
        map.put("dy_to", to);
        ok(api().diaryTextRelease(map).toBlocking().first());
    }

    /** A new user of this sex ("1" man, "2" woman) posts a diary. */
    private void postAs(String sex, String content) {
        // Logging in the new user makes the profile edit and the post below act as that user.
        newUser();
        Map<String, String> map = new HashMap<>();
        map.put("u_id", prefs().getString("user_id", ""));
        map.put("token", prefs().getString("user_token", ""));
        // A profile edit names one field by key and gives its value, here the sex.
        map.put("u_key", "u_sex");
        map.put("u_value", sex);
        ok(api().personalInfoEdit(map).toBlocking().first());
        post(content, "0", "");
    }

    private List<DiaryEntity.DiaryModel.DiaryItem> feed(String type) {
        // Asks the server directly for the first page of one feed type as the current user,
        // whatever the app shows.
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
        // Launches past the welcome screen with permissions granted, waits for MainActivity, then
        // switches to the discover tab.
        TestSupport.startToTabs(d);
        d.click("main_tab_discover");
    }

    /** The row at this data position of the first list with this id (the header sits at 0). */
    private View row(String listId, int position) {
        return item((RecyclerView) d.find(listId), position + 1);
    }

    /** The row at this adapter position, once the list has it. */
    private View item(RecyclerView list, int position) {
        d.waitFor(() -> list.getAdapter().getItemCount() > position);
        // An explicit measure and layout at 1080 by 4000 px makes the RecyclerView bind view
        // holders for the rows that fit, so the lookup below can find one for the position.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 4000);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    private File picture() throws Exception {
        // A blank 60 by 40 PNG in the app's cache directory, used as the picked picture.
        File file = new File(app.getCacheDir(), "diary.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            Bitmap.createBitmap(60, 40, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }

    private String text(View row, String idName) {
        // Resolves the view id from its resource name at run time, so callers pass ids as strings.
        return ((TextView) row.findViewById(app.getResources().getIdentifier(idName, "id", app.getPackageName()))).getText().toString();
    }

    @Test
    public void bannerOpensEnrolmentWhichChecksItsInput() {
        user();
        openDiscover();
        // The banner's page view is its first child, and the test waits for two pages to load
        // before picking the second.
        ViewPager pager = (ViewPager) ((ViewGroup) d.find("discover_banner")).getChildAt(0);
        assertTrue(d.waitFor(() -> pager.getAdapter() != null && pager.getAdapter().getCount() == 2));
        d.clickItem("discover_banner", 1);
        assertTrue(d.waitForScreen(EnrollActivity.class));
        // The button text changing to the confirm label shows the enrolment screen has loaded.
        assertTrue(d.waitFor(() -> ((TextView) d.find("enroll_sure_btn")).getText().toString().equals("确认报名")));
        d.type("enroll_name_input", "张三");
        d.type("enroll_mobile_input", "13800001111");
        d.click("enroll_sure_btn");
        // A name and phone alone are refused with a prompt to choose a sex.
        assertEquals("请选择您的性别", ShadowToast.getTextOfLatestToast());
        d.click("enroll_sex");
        d.click("pop_rb_female");
        d.click("pop_sure_btn");
        // Choosing female sets the cost to 10 yuan.
        assertEquals("10元", ((TextView) d.find("enroll_cost")).getText().toString());
        d.click("enroll_sure_btn");
        assertTrue(d.waitFor(() -> d.popup() != null));
        d.click("pay_sure");
        // Paying without choosing a method gives a prompt and keeps the payment popup open.
        assertEquals("请先选择支付方式", ShadowToast.getTextOfLatestToast());
        assertTrue(d.popup() != null);
    }

    @Test
    public void feedShowsDiariesAndPraisesOne() {
        newUser();
        post("今天天气不错", "0", "");
        // The diary comes from another user, then user() logs in the viewer, so the praise comes
        // from someone else.
        user();
        openDiscover();
        View row = row("diary_recycleview", 0);
        assertEquals("今天天气不错", text(row, "item_diary_content_txt"));
        assertEquals("(0)", text(row, "item_diary_praise"));
        // clickChild takes the adapter position, which is the data position plus one for the
        // header.
        d.clickChild("diary_recycleview", 1, "item_diary_praise_img", false);
        assertTrue(d.waitFor(() -> "(1)".equals(text(row("diary_recycleview", 0), "item_diary_praise"))));
        // After the praise, the server feed reports is_support as 2 for this viewer.
        assertEquals("2", feed("1").get(0).getIs_support());
    }

    @Test
    public void filterOpensFromTheFeedHeaderAndItsChoiceFiltersTheFeed() {
        // Her diary is posted first and his second, and the unfiltered feed shows his on top.
        postAs("2", "她的日记");
        postAs("1", "他的日记");
        user();
        openDiscover();
        assertEquals("他的日记", text(row("diary_recycleview", 0), "item_diary_content_txt"));
        // Adapter position 0 is the header, which holds the filter button.
        d.clickChild("diary_recycleview", 0, "diary_filter", false);
        assertTrue(d.waitForScreen(DiaryFilterActivity.class));
        d.click("filter_sex_female_layout");
        d.click("filter_sure_btn");
        assertTrue(d.waitForScreen(MainActivity.class));
        // Back on the tab after choosing female, the top row becomes her diary.
        assertTrue(d.waitFor(() -> "她的日记".equals(text(row("diary_recycleview", 0), "item_diary_content_txt"))));
    }

    @Test
    public void detailTakesACommentFromTheBarAndRefusesAnEmptyOne() {
        user();
        post("我的日记", "0", "");
        String id = feed("1").get(0).getDy_id();
        // Starting from the application context needs FLAG_ACTIVITY_NEW_TASK. The extras give the
        // diary id, the list it came from and its position there.
        app.startActivity(new Intent(app, DiaryDetailActivity.class).putExtra("id", id).putExtra("source", "diary")
                .putExtra("position", 0).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        assertTrue(d.waitFor(() -> "我的日记".equals(((TextView) d.find("diary_content_txt")).getText().toString())));
        // Sending with an empty input is refused with a prompt.
        d.click("emotion_send");
        assertEquals("请输入评论内容", ShadowToast.getTextOfLatestToast());
        d.type("emotion_input", "沙发");
        d.click("emotion_send");
        assertTrue(d.waitForToast("发送成功"));
        assertTrue(d.waitFor(() -> ((android.widget.ListView) d.find("diary_listview")).getCount() == 1));
        // The server's comment count shows the comment was stored as well as shown.
        assertEquals("1", feed("1").get(0).getDy_comment_num());
    }

    @Test
    public void aDiaryDeletedAfterTheFeedLoadedOpensAndTakesNoTap() {
        user();
        post("我的日记", "0", "");
        openDiscover();
        assertEquals("我的日记", text(row("diary_recycleview", 0), "item_diary_content_txt"));
        Map<String, String> map = new HashMap<>();
        map.put("u_id", prefs().getString("user_id", ""));
        map.put("token", prefs().getString("user_token", ""));
        // Deletes the diary at the server after the feed has loaded, so the app still lists it.
        map.put("dy_id", feed("1").get(0).getDy_id());
        ok(api().diaryDelete(map).toBlocking().first());
        d.clickItem("diary_recycleview", 1);
        assertTrue(d.waitForScreen(DiaryDetailActivity.class));
        // Waits until no dialog shows before tapping.
        assertTrue(d.waitFor(() -> d.dialog() == null));
        d.click("diary_praise_img");
        d.click("diary_headimg");
        // Neither the praise tap nor the head image tap leaves the detail screen.
        assertEquals(DiaryDetailActivity.class, d.top().getClass());
    }

    @Test
    public void textDiaryIsPublishedFromTheReleasePopupAndNeedsText() {
        user();
        openDiscover();
        d.click("discover_release");
        d.click("pop_diary_txt");
        assertTrue(d.waitForScreen(DiaryTxtActivity.class));
        d.click("diary_release_btn");
        // Publishing with no text is refused with a prompt.
        assertEquals("发点什么吧～", ShadowToast.getTextOfLatestToast());
        d.type("diary_input", "新日记");
        d.click("diary_release_btn");
        assertTrue(d.waitForToast("发布成功"));
        assertEquals("新日记", feed("1").get(0).getDy_content());
    }

    @Test
    public void confessionDeletedInItsDetailLeavesTheWall() {
        user();
        // Anonymous value 3 with a recipient makes a confession, and the wall is the discover tab
        // at index 2.
        post("喜欢你", "3", "小红");
        openDiscover();
        d.clickItem("discover_tabLayout", 2);
        final RecyclerView wall = (RecyclerView) d.find("diary_recycleview");
        // The wall list has no header, so the one confession sits at adapter position 0.
        assertTrue(d.waitFor(() -> wall.getAdapter().getItemCount() == 1));
        d.clickItem("diary_recycleview", 0);
        assertTrue(d.waitForScreen(DiaryDetailActivity.class));
        // The title shows the confession label once the detail has loaded.
        assertTrue(d.waitFor(() -> "表白正文".equals(((TextView) d.find("diary_title")).getText().toString())));
        d.click("diary_delete");
        d.click("btn_dialog_confirm");
        assertTrue(d.waitForScreen(MainActivity.class));
        // Deleting must empty the wall already on screen as well as the server's type 3 feed.
        assertEquals(0, wall.getAdapter().getItemCount());
        assertEquals(0, feed("3").size());
    }

    // ---- my and others' diaries, the replies on mine ----

    @Test
    public void othersSeeMyDiaryAndItsCommentReachesMyMessages() {
        // Registers and logs in the author, keeping the phone so the author can log in again
        // later.
        String phone = TestSupport.register("123456");
        String me = TestSupport.login(phone, "123456").get("u_id");
        post("我的日记", "0", "");
        String id = feed("1").get(0).getDy_id();
        // A second user now logs in and comments on the author's diary.
        user();
        Map<String, String> map = new HashMap<>();
        map.put("u_id", prefs().getString("user_id", ""));
        map.put("token", prefs().getString("user_token", ""));
        map.put("dy_id", id);
        map.put("c_ruid", "");
        map.put("c_content", "写得好");
        ok(api().commentReply(map).toBlocking().first());
        // Opens the author's diary list while logged in as the second user.
        app.startActivity(new Intent(app, DiaryOtherActivity.class).putExtra("id", me).putExtra("type", "1").addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        d.settle();
        assertEquals("我的日记", text(row("diary_recycleview", 0), "item_diary_content_txt"));
        // Logging in as the author again rewrites the stored ids, so DiaryMineActivity shows the
        // author's own diaries.
        TestSupport.login(phone, "123456");
        app.startActivity(new Intent(app, DiaryMineActivity.class).putExtra("type", "1").addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        d.settle();
        assertTrue(d.waitForScreen(DiaryMineActivity.class));
        // The comment count on the author's row shows the one comment.
        assertEquals("(1)", text(row("diary_recycleview", 0), "item_diary_comment"));
        d.click("diary_message");
        assertTrue(d.waitForScreen(DiaryMessageActivity.class));
        // The message list has no header, so its first row is read at adapter position 0.
        assertEquals("写得好", text(item((RecyclerView) d.find("diary_recycleview"), 0), "item_message_content"));
    }

    // ---- system notices ----

    @Test
    public void systemNoticesShowInTheLastTab() {
        Store.Message m = new Store.Message();
        // nanoTime keeps the id unique, since all tests in the JVM share one backend and its
        // store.
        m.id = "notice-" + System.nanoTime();
        // The notice is addressed to the user that user() logs in.
        m.uid = user();
        m.type = "3";
        m.title = "系统维护";
        m.content = "今晚十点维护";
        m.time = "2026-12-17 10:00:00";
        // Put straight into the backend's store rather than sent through the API.
        TestSupport.backend().store.messages.put(m.id, m);
        openDiscover();
        // Notices are on the discover tab at index 3.
        d.clickItem("discover_tabLayout", 3);
        View row = item((RecyclerView) d.find("notify_recycleview"), 0);
        assertEquals("系统维护", text(row, "item_message_title"));
        assertEquals("今晚十点维护", text(row, "item_message_content"));
    }

    // ---- photo and video diaries and their checks ----

    @Test
    public void photoDiaryIsPickedAndPublished() throws Exception {
        user();
        openDiscover();
        d.click("discover_release");
        d.click("pop_diary_album");
        // The PNG goes in as the picked picture.
        d.pick(picture());
        assertTrue(d.waitForScreen(DiaryAlbumActivity.class));
        d.type("diary_input", "照片日记");
        d.click("diary_release_btn");
        assertTrue(d.waitForToast("发布成功"));
        DiaryEntity.DiaryModel.DiaryItem diary = feed("1").get(0);
        assertEquals("照片日记", diary.getDy_content());
        // The server stored exactly the one picture.
        assertEquals(1, diary.getDy_detail_pic().size());
    }

    @Test
    public void videoDiaryIsRecordedUploadedAndPublished() throws Exception {
        user();
        openDiscover();
        d.click("discover_release");
        d.click("pop_diary_camera");
        assertTrue(d.waitForScreen(VideoRecordActivity.class));
        d.click("video_record");
        File video = File.createTempFile("video", ".mp4");
        // A small temporary .mp4 file stands in for the recorded video.
        java.nio.file.Files.write(video.toPath(), new byte[]{0, 0, 0, 24, 'f', 't', 'y', 'p', 'm', 'p', '4', '2'});
        d.pick(video);
        assertTrue(d.waitForScreen(DiaryVideoActivity.class));
        // Waits until no dialog shows before typing the text.
        assertTrue(d.waitFor(() -> d.dialog() == null));
        d.type("diary_input", "视频日记");
        d.click("diary_release_btn");
        assertTrue(d.waitForToast("发布成功"));
        DiaryEntity.DiaryModel.DiaryItem diary = feed("1").get(0);
        // Type 3 is the video diary, and the server keeps a path ending in .mp4.
        assertEquals("3", diary.getDy_type());
        assertTrue(diary.getDy_video().endsWith(".mp4"));
    }

    @Test
    public void photoConfessionNeedsARecipientAndAPicture() {
        user();
        // Opens the album screen as a confession with an empty picture list.
        app.startActivity(new Intent(app, DiaryAlbumActivity.class).putExtra("anonymous", "3")
                .putStringArrayListExtra("album", new ArrayList<String>()).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        d.settle();
        // The recipient is checked first, and once it is given the missing picture is refused.
        d.click("diary_release_btn");
        assertEquals("请输入表白的对象", ShadowToast.getTextOfLatestToast());
        d.type("diary_to_input", "小红");
        d.click("diary_release_btn");
        assertEquals("发几张照片吧~~", ShadowToast.getTextOfLatestToast());
    }
}
