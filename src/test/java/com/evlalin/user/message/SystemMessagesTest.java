/*
 * Exercises the system-messages screen, where messages are listed by type. Eleven users each meet
 * the logged-in user, so the server holds eleven encounter messages; the screen pages them in, is
 * filtered, and opens an encounter dialog and its chat. The test then deletes messages in edit
 * mode. serverIds reads the same type straight from the server in order, so each deletion is
 * compared with exactly which ids remain.
 */
package com.evlalin.user.message;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.evlalin.user.R;
import com.evlalin.user.TestSupport;
import com.evlalin.user.message.system.MessageModel;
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

    /**
     * Collects the ids for one type from pages 0 to 4, in the server's order, counting a null page
     * as empty. Because the order is kept, a sublist of the ids can be compared after deletions.
     */
    private static List<String> serverIds(LinkedTreeMap<String, String> me, String type) {
        List<String> ids = new ArrayList<>();
        for (int page = 0; page < 5; page++) {
            Map<String, String> map = TestSupport.auth(me);
            map.put("type", type);
            map.put("page", String.valueOf(page));
            List<MessageModel.Message> rows = TestSupport.api().queryMessageList(map).toBlocking().first().getData();
            for (MessageModel.Message row : rows == null ? new ArrayList<MessageModel.Message>() : rows) {
                ids.add(row.getM_id());
            }
        }
        return ids;
    }

    @Test
    public void listByTypeWithPagingFilterDeleteAndEncounter() {
        List<LinkedTreeMap<String, String>> others = new ArrayList<>();
        // Eleven others, one more than the first page of ten, so the eleventh must come through
        // load-more.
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
        // The filter entry at index 1 matches none of these rows, so only the empty view shows;
        // index 4 brings the rows back.
        assertTrue(app.waitFor(() -> app.find("message_none").getVisibility() == View.VISIBLE));
        app.click("message_filter");
        app.clickItem("pop_zjmx_filter", 4);
        assertTrue(app.waitFor(() -> app.find("message_none").getVisibility() == View.GONE && list.getAdapter().getItemCount() >= 10));

        // an encounter row: the dialog about that person, whose chat button opens a chat
        String who = ((com.evlalin.user.message.system.MessageModel.Message)
                ((com.chad.library.adapter.base.BaseQuickAdapter<?, ?>) list.getAdapter()).getData().get(0)).getUser().getU_name();
        app.clickItem("message_recycleview", 0);
        android.app.Dialog encounter = null;
        // More than one dialog may have been shown during the run; the one taken is still showing
        // and has the matching nickname.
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
        // Back from the chat returns to the dialog, which is still open and is cancelled here.
        app.click("pop_cancel");

        // edit mode: deleting with nothing selected does nothing
        app.click("message_edit");
        assertEquals("完成", app.text("message_edit"));
        app.click("message_delete_btn");
        // With no rows ticked, delete does not open the confirm dialog.
        assertNull(app.dialog());

        // rows 1 and 2 ticked, then row 0 deleted by its own button: 删除 takes the two ticked
        List<String> ids = serverIds(me, "4");
        app.clickChild("message_recycleview", 1, "item_message_select_layout", false);
        app.clickChild("message_recycleview", 2, "item_message_select_layout", false);
        app.clickChild("message_recycleview", 0, "message_delete", false);
        // The row's own delete button removes row 0 on the server at once, without a confirm, so
        // one id is gone.
        assertTrue(app.waitFor(() -> serverIds(me, "4").size() == ids.size() - 1));
        app.click("message_delete_btn");
        app.click("btn_dialog_confirm");
        assertTrue(app.waitFor(() -> app.text("message_edit").equals("编辑")));
        // Rows 0, 1 and 2 are gone, so the server keeps ids from index 3 on.
        assertEquals(ids.subList(3, ids.size()), serverIds(me, "4"));

        // select all, confirm, all gone
        app.click("message_edit");
        app.click("message_select_all");
        // Counted after select all, so this is the number of rows loaded on screen, which may be
        // fewer than the server holds.
        int shown = ((com.chad.library.adapter.base.BaseQuickAdapter<?, ?>) list.getAdapter()).getData().size();
        app.click("message_delete_btn");
        app.click("btn_dialog_confirm");
        assertTrue(app.waitFor(() -> app.text("message_edit").equals("编辑")));
        // Example: with 11 ids at the start and 8 rows shown, 11 − 3 − 8 = 0 remain.
        assertEquals(ids.size() - 3 - shown, serverIds(me, "4").size());
    }
}
