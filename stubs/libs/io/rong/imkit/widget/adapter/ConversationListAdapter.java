// Stand-in for the Rong Cloud IM SDK's ConversationListAdapter: the rows of the conversation list
// (title and latest message; pinned ones tinted), built in code. Apps extend it to change rows.
package io.rong.imkit.widget.adapter;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import io.rong.imkit.model.UIConversation;

public class ConversationListAdapter extends BaseAdapter {

    protected Context mContext;
    private final List<UIConversation> conversations = new ArrayList<>();

    public ConversationListAdapter(Context context) {
        mContext = context;
    }

    public void setConversations(List<UIConversation> list) {
        conversations.clear();
        conversations.addAll(list);
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return conversations.size();
    }

    @Override
    public UIConversation getItem(int position) {
        return conversations.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Each row carries only the title and the latest message's summary, with a grey background
     * when pinned, whereas the SDK's adapter also shows the portrait, time and unread count.
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        LinearLayout row = (LinearLayout) convertView;
        if (row == null) {
            row = new LinearLayout(mContext);
            row.setOrientation(LinearLayout.VERTICAL);
            int pad = (int) (12 * mContext.getResources().getDisplayMetrics().density);
            row.setPadding(pad, pad, pad, pad);
            TextView title = new TextView(mContext);
            title.setTextSize(16);
            title.setTypeface(Typeface.DEFAULT_BOLD);
            title.setTextColor(Color.BLACK);
            row.addView(title);
            TextView content = new TextView(mContext);
            content.setTextSize(14);
            content.setTextColor(Color.GRAY);
            row.addView(content);
        }
        UIConversation conversation = getItem(position);
        ((TextView) row.getChildAt(0)).setText(conversation.getUIConversationTitle());
        ((TextView) row.getChildAt(1)).setText(conversation.getConversationContent());
        row.setBackgroundColor(conversation.isTop() ? 0xFFF2F2F2 : Color.WHITE);
        return row;
    }
}
