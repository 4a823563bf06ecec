package com.evlalin.user.message;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.KeyEvent;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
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

import io.rong.imkit.RongExtension;
import io.rong.imkit.RongIM;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Message;
import io.rong.message.LocationMessage;

@RunWith(RobolectricTestRunner.class)
public class ChatScreenTest {

    private static RongExtension extensionIn(android.view.View view) {
        if (view instanceof RongExtension) {
            return (RongExtension) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                RongExtension found = extensionIn(((ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    @Test
    public void chatHeaderLocationMessageAndPlacePicker() {
        LinkedTreeMap<String, String> other = Tabs.newUser("李四");
        LinkedTreeMap<String, String> me = Tabs.newUser("张三");
        TestSupport.prefs().edit().putString("lat", "30.2000").putString("lng", "120.1000").commit();
        AppDriver app = Tabs.open("main_tab_message");
        RongIM.getInstance().startPrivateChat(app.top(), other.get("u_id"), other.get("u_id"));
        app.settle();
        assertTrue(app.waitForScreen(com.evlalin.user.rong.ConversationActivity.class));
        assertTrue(app.waitFor(() -> app.text("conversation_name").equals("李四")));

        // a sent message is the user's own, by id and name; tapping one's own name opens nothing
        RongExtension bar = extensionIn(app.top().getWindow().getDecorView());
        bar.input.setText("你好");
        bar.send.performClick();
        ListView messages = (ListView) ((ViewGroup) ((ViewGroup) app.find("conversation")).getChildAt(0)).getChildAt(0);
        assertEquals(me.get("u_id"), ((Message) messages.getAdapter().getItem(0)).getSenderUserId());
        assertTrue(app.waitFor(() -> ((TextView) ((ViewGroup) messages.getAdapter().getView(0, null, messages)).getChildAt(0)).getText().toString().equals("张三:")));
        ((ViewGroup) messages.getAdapter().getView(0, null, messages)).getChildAt(0).performClick();
        app.settle();
        assertEquals(ConversationActivity.class, app.top().getClass());

        // a place shared in the chat opens on the map; navigation without the map apps says so
        RongIMClient.getInstance().receiveMessage(Message.obtain(other.get("u_id"), Conversation.ConversationType.PRIVATE,
                LocationMessage.obtain(30.25, 120.15, "西湖", null)));
        app.settle();
        shadowOf(messages).performItemClick(messages.getCount() - 1);
        assertTrue(app.waitForScreen(LocationActivity.class));
        assertEquals("西湖", app.text("location_position"));
        app.click("location_navigation");
        app.click("pop_map_baidu");
        assertTrue(app.waitForToast("请先安装百度地图"));
        app.click("location_back");

        // the location plugin opens the picker; a keyword search with no place found says so
        ((ViewGroup) bar.getChildAt(0)).getChildAt(1).performClick();
        assertTrue(app.waitForScreen(LocationSearchActivity.class));
        app.click("location_search");
        assertTrue(app.waitForScreen(LocationSearch2Activity.class));
        EditText input = (EditText) app.find("location_input");
        input.setText("咖啡");
        input.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        assertTrue(app.waitForToast("换个地点搜索吧~"));
    }
}
