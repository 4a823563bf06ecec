/*
 * Robolectric tests of the contacts tab. They set up friendships, follows and a group at the
 * backend through helper calls, open the app on the contact tab, and check the tab titles, list
 * counts, and the follow, unfollow and search actions. The page and rows helpers reach into the
 * ContactAllFragment's child fragments to read each page's list directly.
 */
package com.evlalin.user.contact;

import com.evlalin.user.TestSupport;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ListView;

import com.evlalin.user.R;
import com.evlalin.user.contact.concern.ConcernFragment;
import com.evlalin.user.contact.fans.FansFragment;
import com.evlalin.user.contact.friend.FriendFragment;
import com.evlalin.user.contact.group.GroupFragment;
import com.evlalin.user.message.Tabs;
import com.evlalin.user.run.AppDriver;
import com.google.gson.internal.LinkedTreeMap;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.HashMap;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class ContactTabTest {

    /**
     * Looks in the top activity for the ContactAllFragment and returns the root view of its first
     * child fragment of the given class, or null if no such child is attached yet.
     */
    private static View page(AppDriver app, Class<? extends Fragment> cls) {
        for (Fragment f : ((FragmentActivity) app.top()).getSupportFragmentManager().getFragments()) {
            if (f instanceof ContactAllFragment) {
                for (Fragment child : f.getChildFragmentManager().getFragments()) {
                    if (cls.isInstance(child)) {
                        return child.getView();
                    }
                }
            }
        }
        return null;
    }

    /**
     * The follows and fans pages both use the concern_recycleview id, so the page class decides
     * which list is counted.
     */
    private static int rows(AppDriver app, Class<? extends Fragment> cls) {
        return ((RecyclerView) page(app, cls).findViewById(R.id.concern_recycleview)).getAdapter().getItemCount();
    }

    private static String tab(AppDriver app, int i) {
        return ((TabLayout) app.find("contact_tablayout")).getTabAt(i).getText().toString();
    }

    @Test
    public void countsFriendsFollowsFansAndGroups() {
        LinkedTreeMap<String, String> friend = Tabs.newUser("阿明");
        LinkedTreeMap<String, String> star = Tabs.newUser("贝贝");
        LinkedTreeMap<String, String> fan = Tabs.newUser("陈晨");
        LinkedTreeMap<String, String> me = Tabs.newUser("张三");
        Tabs.befriend(me, friend);
        Tabs.follow(me, star);
        Tabs.follow(fan, me);
        Map<String, String> group = TestSupport.auth(me);
        group.put("gc_title", "读书会");
        // Members are sent as a JSON array of ids, for example ["7"] for one user.
        group.put("gc_uid", "[\"" + friend.get("u_id") + "\"]");
        // Each field becomes one multipart form part for the createGroup call.
        okhttp3.MultipartBody.Builder parts = new okhttp3.MultipartBody.Builder().setType(okhttp3.MultipartBody.FORM);
        for (Map.Entry<String, String> e : group.entrySet()) {
            parts.addFormDataPart(e.getKey(), e.getValue());
        }
        com.evlalin.user.TestSupport.api().createGroup(parts.build().parts()).toBlocking().first();

        AppDriver app = Tabs.open("main_tab_contact");
        assertTrue(app.waitFor(() -> tab(app, 0).equals("好友(1人)")));
        // With one friend, one extra followee and one follower, the test expects follows and fans
        // to be two each, counting the friend in both.
        assertEquals("关注(2人)", tab(app, 1));
        assertEquals("粉丝(2人)", tab(app, 2));
        assertEquals("社群(1人)", tab(app, 3));
        assertTrue(app.waitFor(() -> ((ListView) page(app, FriendFragment.class).findViewById(R.id.friend_list)).getCount() == 1));

        // fans: follow the fan back; the follows list hears of it and reloads
        app.clickItem("contact_viewpager", 2);
        RecyclerView fans = (RecyclerView) page(app, FansFragment.class).findViewById(R.id.concern_recycleview);
        assertTrue(app.waitFor(() -> fans.getAdapter().getItemCount() >= 2));
        int fanRow = 0;
        // The fans list holds the follower and the friend. The row whose button still reads the
        // follow label is the one not yet followed back, so it is row 0 or else row 1.
        if (!"关注".equals(((android.widget.Button) fans.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.item_concern_btn)).getText().toString())) {
            fanRow = 1;
        }
        app.clickChild("concern_recycleview", fanRow, "item_concern_btn", false);
        assertTrue(app.waitForToast("关注成功"));
        // Following the fan back raises follows to three, and the now mutual pair raises the
        // friends tab to two.
        assertTrue(app.waitFor(() -> rows(app, ConcernFragment.class) >= 3));
        assertTrue(app.waitFor(() -> tab(app, 0).equals("好友(2人)")));

        // follows: unfollow one
        app.clickItem("contact_viewpager", 1);
        app.clickChild("concern_recycleview", 0, "item_concern_btn", false);
        // The confirmation is answered only if a dialog with a confirm button shows.
        if (app.dialog() != null && app.dialog().findViewById(R.id.btn_dialog_confirm) != null) {
            app.click("btn_dialog_confirm");
        }
        assertTrue(app.waitFor(() -> tab(app, 1).equals("关注(2人)")));

        // groups: search finds it, a search with no result shows the empty view
        app.clickItem("contact_viewpager", 3);
        View groups = page(app, GroupFragment.class);
        ListView list = (ListView) groups.findViewById(R.id.search_list);
        assertTrue(app.waitFor(() -> list.getCount() == 1));
        app.type("search_input", "读书");
        // A matching query keeps the empty-result layout hidden, and a query matching no group
        // shows it.
        assertEquals(View.GONE, groups.findViewById(R.id.search_result_layout).getVisibility());
        app.type("search_input", "爬山");
        assertEquals(View.VISIBLE, groups.findViewById(R.id.search_result_layout).getVisibility());
    }

    @Test
    public void aFriendWhoGaveNoNameIsListedAndCanBePicked() {
        // This account is registered and logged in without the name argument that Tabs.newUser
        // takes.
        LinkedTreeMap<String, String> nameless = TestSupport.login(TestSupport.register("123456"), "123456");
        LinkedTreeMap<String, String> me = Tabs.newUser("张三");
        Tabs.befriend(me, nameless);
        AppDriver app = Tabs.open("main_tab_contact");
        assertTrue(app.waitFor(() -> ((ListView) page(app, FriendFragment.class).findViewById(R.id.friend_list)).getCount() == 1));

        // The friend picker reached from the message tab's create-group popup must list the same
        // friend.
        app.click("main_tab_message");
        app.click("message_add");
        app.click("pop_create_group");
        assertTrue(app.waitForScreen(com.evlalin.user.message.group.FriendSelectActivity.class));
        assertTrue(app.waitFor(() -> ((ListView) app.find("friend_list")).getCount() == 1));
    }
}
