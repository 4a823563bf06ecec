package com.evlalin.user.message;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.evlalin.user.R;
import com.evlalin.user.TestSupport;
import com.evlalin.user.message.system.MessageTypeActivity;
import com.evlalin.user.run.AppDriver;
import com.google.gson.internal.LinkedTreeMap;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class SystemMessagesTest {

    private static int serverCount(LinkedTreeMap<String, String> me, String type) {
        int n = 0;
        for (int page = 0; page < 5; page++) {
            Map<String, String> map = TestSupport.auth(me);
            map.put("type", type);
            map.put("page", String.valueOf(page));
            List<?> rows = TestSupport.api().queryMessageList(map).toBlocking().first().getData();
            n += rows == null ? 0 : rows.size();
        }
        return n;
    }

    @Test
    public void listByTypeWithPagingFilterDeleteAndEncounter() {
        List<LinkedTreeMap<String, String>> others = new ArrayList<>();
        for (int i = 0; i < 11; i++) {
            others.add(Tabs.newUser("路人" + i));
        }
        LinkedTreeMap<String, String> me = Tabs.newUser("张三");
        for (LinkedTreeMap<String, String> o : others) {
            Tabs.meet(me, o);
        }
        AppDriver app = Tabs.open("main_tab_message");
        app.click("message_notify");
        assertTrue(app.waitForScreen(MessageTypeActivity.class));
        RecyclerView list = (RecyclerView) app.find("message_recycleview");
        // the first page has 10; the load-more row asks for the 11th
        assertTrue(app.waitFor(() -> list.getAdapter().getItemCount() >= 11));

        app.click("message_filter");
        app.clickItem("pop_zjmx_filter", 1);
        assertTrue(app.waitFor(() -> app.find("message_none").getVisibility() == View.VISIBLE));
        app.click("message_filter");
        app.clickItem("pop_zjmx_filter", 4);
        assertTrue(app.waitFor(() -> app.find("message_none").getVisibility() == View.GONE && list.getAdapter().getItemCount() >= 10));

        // an encounter row: the dialog about that person, whose chat button opens a chat
        String who = ((com.evlalin.user.message.system.MessageModel.Message)
                ((com.chad.library.adapter.base.BaseQuickAdapter<?, ?>) list.getAdapter()).getData().get(0)).getUser().getU_name();
        app.clickItem("message_recycleview", 0);
        android.app.Dialog encounter = null;
        for (android.app.Dialog d : org.robolectric.shadows.ShadowDialog.getShownDialogs()) {
            android.widget.TextView name = d.isShowing() ? d.findViewById(R.id.pop_nickname) : null;
            if (name != null && name.getText().toString().equals(who)) {
                encounter = d;
            }
        }
        assertTrue(encounter != null);
        app.click("pop_chat_btn");
        assertTrue(app.waitForScreen(com.evlalin.user.rong.ConversationActivity.class));
        assertTrue(app.waitFor(() -> app.text("conversation_name").equals(who)));
        app.click("conversation_back");
        app.click("pop_cancel");

        // one row by its delete button
        int before = serverCount(me, "4");
        app.clickChild("message_recycleview", 0, "message_delete", false);
        assertTrue(app.waitFor(() -> serverCount(me, "4") == before - 1));

        // edit mode: deleting with nothing selected does nothing; select all, confirm, all gone
        app.click("message_edit");
        assertEquals("完成", app.text("message_edit"));
        app.click("message_delete_btn");
        assertNull(app.dialog());
        app.click("message_select_all");
        int shown = ((com.chad.library.adapter.base.BaseQuickAdapter<?, ?>) list.getAdapter()).getData().size();
        app.click("message_delete_btn");
        app.click("btn_dialog_confirm");
        assertTrue(app.waitFor(() -> app.text("message_edit").equals("编辑")));
        assertEquals(before - 1 - shown, serverCount(me, "4"));
    }
}
