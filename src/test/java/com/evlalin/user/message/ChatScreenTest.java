/*
 * Walks one chat through its screens: two users are made, a private chat is opened from the
 * message tab, a sent message is checked for its sender's id and name label, a received location
 * opens the map with its navigation toast, and the location plugin's search reports when nothing
 * is found. The saved latitude and longitude are written before the tabs open.
 */
package com.evlalin.user.message;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.evlalin.user.TestSupport;
import com.evlalin.user.rong.ConversationActivity;
import com.evlalin.user.rong.LocationActivity;
import com.evlalin.user.rong.LocationSearch2Activity;
import com.evlalin.user.rong.LocationSearchActivity;
import com.evlalin.user.run.AppDriver;
import com.google.gson.internal.LinkedTreeMap;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import io.rong.imkit.RongIM;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Message;
import io.rong.message.LocationMessage;

@RunWith(RobolectricTestRunner.class)
public class ChatScreenTest {

    @Test
    public void chatHeaderLocationMessageAndPlacePicker() {
        LinkedTreeMap<String, String> other = Tabs.newUser("李四");
        // The user made last is the one the app is signed in as, since the sent message carries
        // that id and name.
        LinkedTreeMap<String, String> me = Tabs.newUser("张三");
        TestSupport.prefs().edit().putString("lat", "30.2000").putString("lng", "120.1000").commit();
        AppDriver app = Tabs.open("main_tab_message");
        // The other user's id serves both as the target and as the title; the header is then
        // expected to show that user's name.
        RongIM.getInstance().startPrivateChat(app.top(), other.get("u_id"), other.get("u_id"));
        app.settle();
        assertTrue(app.waitForScreen(com.evlalin.user.rong.ConversationActivity.class));
        assertTrue(app.waitFor(() -> app.text("conversation_name").equals("李四")));

        // a sent message is the user's own, by id and name; tapping one's own name opens nothing
        app.enter("输入消息", "你好");
        app.tap("发送", false);
        // The message list is reached as the first child of the first child of the conversation
        // view.
        ListView messages = (ListView) ((ViewGroup) ((ViewGroup) app.find("conversation")).getChildAt(0)).getChildAt(0);
        assertEquals(me.get("u_id"), ((Message) messages.getAdapter().getItem(0)).getSenderUserId());
        assertTrue(app.waitFor(() -> ((TextView) ((ViewGroup) messages.getAdapter().getView(0, null, messages)).getChildAt(0)).getText().toString().equals("张三:")));
        // Tapping one's own name label leaves ConversationActivity on top.
        app.tap("张三:", false);
        assertEquals(ConversationActivity.class, app.top().getClass());

        // a place shared in the chat opens on the map; navigation without the map apps says so
        RongIMClient.getInstance().receiveMessage(Message.obtain(other.get("u_id"), Conversation.ConversationType.PRIVATE,
                LocationMessage.obtain(30.25, 120.15, "西湖", null)));
        app.settle();
        // The received location is the last item, so clicking it opens LocationActivity showing
        // its place name.
        app.clickItem("conversation", messages.getCount() - 1);
        assertTrue(app.waitForScreen(LocationActivity.class));
        assertEquals("西湖", app.text("location_position"));
        app.click("location_navigation");
        app.click("pop_map_baidu");
        assertTrue(app.waitForToast("请先安装百度地图"));
        app.click("location_back");

        // the location plugin opens the picker; a keyword search with no place found says so
        app.tap("位置", false);
        assertTrue(app.waitForScreen(LocationSearchActivity.class));
        app.click("location_search");
        assertTrue(app.waitForScreen(LocationSearch2Activity.class));
        app.type("location_input", "咖啡");
        app.imeAction("location_input");
        assertTrue(app.waitForToast("换个地点搜索吧~"));
    }
}
