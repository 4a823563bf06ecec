/*
 * Shows a fixed list of three message categories and opens MessageTypeActivity for the row the
 * user taps. initView builds the RecyclerView and its MessageSystemAdapter. processLogic opens the
 * progress dialog and loads the list through onDataRefresh. onDataRefresh passes its items to
 * showMessageList, which fills the adapter and closes the dialog. The title text of each item is
 * the key: the click handler uses it to choose a "source" extra, and MessageSystemAdapter uses it
 * to choose the row icon.
 */
package com.evlalin.user.message.system;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.LinearLayout;

import com.evlalin.user.R;
import com.evlalin.user.main.BaseActivity;
import com.evlalin.user.main.MyContext;
import com.evlalin.user.util.HorizontalDividerItemDecoration;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.listener.OnItemClickListener;

import java.util.ArrayList;
import java.util.List;

/**
 * 消息列表
 */

public class MessageActivity extends BaseActivity {

    private SharedPreferences sharedPreferences = MyContext.getInstance().getSharedPreferences();

    private LinearLayout message_back;
    private RecyclerView message_list;
    private MessageSystemAdapter mMessageAdapter;

    @Override
    protected void initView(Bundle savedInstanceState) {
        setContentView(R.layout.activity_message);
        message_back = (LinearLayout) findViewById(R.id.message_back);
        message_list = (RecyclerView) findViewById(R.id.message_list);
        message_list.setLayoutManager(new LinearLayoutManager(this));
        // Divider colour, thickness and the two side margins all come from resources, so changing
        // the look needs no code change here.
        message_list.addItemDecoration(new HorizontalDividerItemDecoration.Builder(this)
                .color(getResources().getColor(R.color.grayE4))
                .sizeResId(R.dimen.list_divider_1)
                .marginResId(R.dimen.list_divider_64, R.dimen.list_divider_right_margin)
                .build());
        // The adapter starts with no data; rows appear only once showMessageList hands it a list.
        mMessageAdapter = new MessageSystemAdapter();
        message_list.setAdapter(mMessageAdapter);
    }

    @Override
    protected void processLogic(Bundle savedInstanceState) {
        showProcessDialog();
        onDataRefresh();
    }

    @Override
    protected void setListener() {
        message_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // The tapped row's title selects the "source" extra. The three titles built in
        // onDataRefresh map to "notify", "order" and "meet". Any other title starts
        // MessageTypeActivity with no source extra at all.
        message_list.addOnItemTouchListener(new OnItemClickListener() {
            @Override
            public void onSimpleItemClick(BaseQuickAdapter adapter, View view, int position) {
                Intent intent = new Intent(MessageActivity.this, MessageTypeActivity.class);
                List<MessageModel.Message> data = adapter.getData();
                if (data.get(position).getM_title().equals("系统公告")) {
                    intent.putExtra("source", "notify");
                } else if (data.get(position).getM_title().equals("订单动态")) {
                    intent.putExtra("source", "order");
                } else if (data.get(position).getM_title().equals("偶遇提醒")) {
                    intent.putExtra("source", "meet");
                }
                startActivity(intent);
            }
        });
    }

    /**
     * Builds three messages in memory, each with a fixed title, content and display time, and
     * passes them on as a refresh. The titles must match the strings the click handler and
     * MessageSystemAdapter compare against, or the row gets no icon and no source.
     */
    private void onDataRefresh() {

        List<MessageModel.Message> lists = new ArrayList<>();

        MessageModel.Message message0 = new MessageModel.Message();
        message0.setM_title("系统公告");
        message0.setM_content("星河的3.0版本更新啦，快去下载吧～");
        message0.setGmt_create("3分钟前");
        lists.add(message0);

        MessageModel.Message message1 = new MessageModel.Message();
        message1.setM_title("订单动态");
        message1.setM_content("您有一笔未审核订单，快去看看吧");
        message1.setGmt_create("5分钟前");
        lists.add(message1);

        MessageModel.Message message2 = new MessageModel.Message();
        message2.setM_title("偶遇提醒");
        message2.setM_content("又和一个小伙伴偶遇啦，来自星河的缘分");
        message2.setGmt_create("12-18");
        lists.add(message2);

        showMessageList(true, lists);
    }

    /**
     * With isRefresh true, the adapter's data is replaced even when data is null or empty. With
     * isRefresh false, items are appended only when size > 0; for example, a page of 0 items
     * leaves the list as it was. The progress dialog is dismissed on every path.
     */
    private void showMessageList(boolean isRefresh, List<MessageModel.Message> data) {
        int size = data == null ? 0 : data.size();
        if (isRefresh) {
            mMessageAdapter.setNewData(data);
        } else {
            if (size > 0) {
                mMessageAdapter.addData(data);
            }
        }
        dismissProcessDialog();
    }
}
