/*
 * Drives one account through the whole life of a group in a Robolectric run. Four users are made
 * on the backend, and the last one made, whom the app acts for, is befriended by the other three.
 * Two friends are picked and the group is created, then checked both on screen and through the
 * backend and the chat SDK. The group is then renamed, pinned, given the third friend, and
 * dismissed. The two helpers rename from the detail screen's dialog and read the logged-in user's
 * groups straight from the server, so each step is checked against what the server holds.
 */
package com.evlalin.user.message;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.widget.ListView;

import com.evlalin.user.TestSupport;
import com.evlalin.user.contact.group.GroupItem;
import com.evlalin.user.main.MainActivity;
import com.evlalin.user.message.group.FriendSelectActivity;
import com.evlalin.user.message.group.GroupCreateActivity;
import com.evlalin.user.message.group.GroupDetailActivity;
import com.evlalin.user.rong.ConversationActivity;
import com.evlalin.user.run.AppDriver;
import com.google.gson.internal.LinkedTreeMap;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;

@RunWith(RobolectricTestRunner.class)
public class GroupTest {

    /**
     * Opens the rename dialog from the detail screen, fills the field that has the new-name hint,
     * and confirms with the dialog's positive button. Whether the name is accepted is decided by
     * the screen, so callers check the toast afterwards.
     */
    private static void rename(AppDriver app, String name) {
        app.click("group_name_layout");
        app.enter("新的群名称", name);
        app.button(android.content.DialogInterface.BUTTON_POSITIVE);
    }

    /**
     * Calls the backend directly with the user's u_id and token and blocks on the first response.
     * The result is the server's list, independent of anything the app shows.
     */
    private static List<GroupItem.GroupInfo> groups(LinkedTreeMap<String, String> me) {
        return TestSupport.api().queryAllGroup(me.get("u_id"), me.get("token")).toBlocking().first().getData();
    }

    @Test
    public void createGroupThenDetailsMembersRenameAndDismiss() {
        LinkedTreeMap<String, String> a = Tabs.newUser("阿明");
        LinkedTreeMap<String, String> b = Tabs.newUser("贝贝");
        LinkedTreeMap<String, String> c = Tabs.newUser("陈晨");
        // me is created last, so it is the user logged in last, whom the app acts for; a, b and c
        // only need to exist as friends.
        LinkedTreeMap<String, String> me = Tabs.newUser("张三");
        Tabs.befriend(me, a);
        Tabs.befriend(me, b);
        Tabs.befriend(me, c);
        AppDriver app = Tabs.open("main_tab_message");
        app.click("message_add");
        app.click("pop_create_group");
        assertTrue(app.waitForScreen(FriendSelectActivity.class));
        // Three friends were made, so the picker must fill to exactly 3 rows before any row is
        // tapped.
        assertTrue(app.waitFor(() -> ((ListView) app.find("friend_list")).getCount() == 3));
        // Confirming with nothing picked must only raise the toast.
        app.click("friend_sure");
        assertEquals("请选择成员", ShadowToast.getTextOfLatestToast());
        app.clickChild("friend_list", 0, "item_friend_layout", false);
        app.clickChild("friend_list", 1, "item_friend_layout", false);
        // The confirm label counts the picked rows, so two taps give 确定(2).
        assertEquals("确定(2)", app.text("friend_sure"));
        app.wait(500);
        app.click("friend_sure");
        assertTrue(app.waitForScreen(GroupCreateActivity.class));
        // the portrait made of the members' portraits, and the name prefilled from theirs
        assertTrue(app.waitFor(() -> app.text("group_name").startsWith("张三,")));
        // each portrait that arrives puts the members' names back: type once all have come
        long loaded = System.currentTimeMillis() + 1000;
        app.waitFor(() -> System.currentTimeMillis() > loaded);
        app.type("group_name", "周末爬山");
        app.click("group_sure_btn");
        assertTrue(app.waitForToast("创建成功"));
        app.settle();
        assertTrue(app.waitForScreen(ConversationActivity.class));
        // The server holds one group for me, titled with the typed name rather than the prefilled
        // member names.
        assertEquals(1, groups(me).size());
        assertEquals("周末爬山", groups(me).get(0).getGc_title());
        assertTrue(app.waitFor(() -> app.text("conversation_name").equals("周末爬山")));

        app.click("conversation_info");
        assertTrue(app.waitForScreen(GroupDetailActivity.class));
        // Three members: me plus the two friends picked.
        assertTrue(app.waitFor(() -> app.text("group_member_size").equals("全部群成员(3)")));
        assertEquals("解散并退出", app.text("group_quit"));
        // The server's group id is also the chat SDK's target id for the group conversation, which
        // is used for the pin check and for the removal check at the end.
        String gid = groups(me).get(0).getGc_id();
        app.click("group_top");
        assertTrue(RongIMClient.getInstance().getConversation(Conversation.ConversationType.GROUP, gid).isTop());

        // rename: too long is refused, a good one is kept
        rename(app, "一二三四五六七八九十一");
        // 一二三四五六七八九十一 has 11 characters, one over the limit of 10, so it is refused.
        assertEquals("群名称应为 2-10 字", ShadowToast.getTextOfLatestToast());
        rename(app, "爬");
        // A single character is under the minimum of 2 and gets the same toast.
        assertEquals("群名称应为 2-10 字", ShadowToast.getTextOfLatestToast());
        rename(app, "爬山群");
        assertTrue(app.waitForToast("修改成功"));
        // After a successful rename the detail screen's name field shows the new name at once.
        assertEquals("爬山群", app.text("group_name"));

        // add the third friend: the add slot follows the three members
        app.clickChild("group_gridview", 3, "iv_avatar", false);
        assertTrue(app.waitForScreen(FriendSelectActivity.class));
        // Only the friend not yet in the group is offered, so the list has 1 row.
        assertTrue(app.waitFor(() -> ((ListView) app.find("friend_list")).getCount() == 1));
        app.clickChild("friend_list", 0, "item_friend_layout", false);
        app.click("friend_sure");
        assertTrue(app.waitForToast("添加成功"));
        assertTrue(app.waitForScreen(GroupDetailActivity.class));
        // Four members: the three from before plus the friend just added.
        assertTrue(app.waitFor(() -> app.text("group_member_size").equals("全部群成员(4)")));

        // For this user the button reads 解散并退出, as asserted above, so tapping it dismisses the
        // whole group.
        app.click("group_quit");
        assertTrue(app.waitForToast("解散成功"));
        assertTrue(app.waitForScreen(MainActivity.class));
        // Dismissal clears the group on the server, and also takes its conversation out of the
        // SDK's list.
        assertTrue(groups(me).isEmpty());
        assertFalse(RongIMClient.getInstance().getConversationList().stream().anyMatch(x -> x.getTargetId().equals(gid)));
        // back from the one tab screen closes the app, not the group's chat
        app.back();
        // A null top activity means nothing is left on the back stack.
        assertNull(app.top());
    }
}
