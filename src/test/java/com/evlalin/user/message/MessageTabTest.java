/*
 * Checks the message tab's conversation list against the chat SDK's own state. An encounter with
 * another user lights the tab's dot, and a message injected into the SDK adds one row. A long
 * press on that row offers pin and delete, and a tap opens the chat. The first popup action
 * switches its label between pin and unpin, so the test reads the label before each use. Deleting
 * empties both the list and the SDK's stored messages.
 */
package com.evlalin.user.message;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.ListView;

import com.evlalin.user.rong.ConversationActivity;
import com.evlalin.user.run.AppDriver;
import com.google.gson.internal.LinkedTreeMap;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Message;
import io.rong.message.TextMessage;

@RunWith(RobolectricTestRunner.class)
public class MessageTabTest {

    @Test
    public void chatListOpenPinDeleteAndNewMessageDot() {
        LinkedTreeMap<String, String> other = Tabs.newUser("李四");
        LinkedTreeMap<String, String> me = Tabs.newUser("张三");
        Tabs.meet(me, other);
        AppDriver app = Tabs.open("main_tab_message");
        // Tabs.meet leaves an encounter message, so the new-message dot must become visible.
        assertTrue(app.waitFor(() -> app.find("message_prompt").getVisibility() == View.VISIBLE));

        // The message is handed straight to the SDK as if it came from the other user, and settle
        // gives the list time to refresh.
        RongIMClient.getInstance().receiveMessage(Message.obtain(other.get("u_id"), Conversation.ConversationType.PRIVATE, TextMessage.obtain("你好")));
        app.settle();
        // The same ListView object is read again at the end, when its count must drop to 0.
        ListView list = Tabs.listIn(app, "conversationlist");
        assertEquals(1, list.getCount());

        // The last argument true makes this a long press, which opens the handle popup.
        app.clickChild("conversationlist", 0, null, true);
        assertEquals("置顶该会话", app.text("pop_handle1"));
        app.click("pop_handle_layout1");
        // The pin is checked in the SDK, not only on screen.
        assertTrue(RongIMClient.getInstance().getConversation(Conversation.ConversationType.PRIVATE, other.get("u_id")).isTop());

        app.clickItem("conversationlist", 0);
        assertTrue(app.waitForScreen(ConversationActivity.class));
        assertTrue(app.waitFor(() -> app.text("conversation_name").equals(other.get("u_name"))));
        app.click("conversation_back");

        app.clickChild("conversationlist", 0, null, true);
        assertEquals("取消置顶", app.text("pop_handle1"));
        // The second handle deletes: the row goes, and so does the SDK's history with that user.
        app.click("pop_handle_layout2");
        assertEquals(0, list.getCount());
        assertTrue(RongIMClient.getInstance().getMessages(Conversation.ConversationType.PRIVATE, other.get("u_id")).isEmpty());
    }
}
