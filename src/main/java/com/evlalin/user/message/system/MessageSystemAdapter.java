/*
 * Binds one message category row. The icon is chosen by matching the title against the same three
 * titles MessageActivity builds. The title, content and time text views are filled from the
 * message.
 */
package com.evlalin.user.message.system;

import android.widget.ImageView;
import android.widget.TextView;

import com.evlalin.user.R;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;

public class MessageSystemAdapter extends BaseQuickAdapter<MessageModel.Message, BaseViewHolder> {

    public MessageSystemAdapter() {
        // The row layout is item_message, and the list starts with no data until the activity
        // supplies it.
        super(R.layout.item_message, null);
    }

    @Override
    protected void convert(BaseViewHolder helper, MessageModel.Message message) {
        // A title matching none of the three leaves the icon untouched, so the row keeps whatever
        // image the layout or a recycled view already held.
        if(message.getM_title().equals("系统公告")){
            ((ImageView)helper.getView(R.id.item_message_pic)).setImageResource(R.drawable.message_system);
        }else if(message.getM_title().equals("订单动态")){
            ((ImageView)helper.getView(R.id.item_message_pic)).setImageResource(R.drawable.message_order);
        }else if(message.getM_title().equals("偶遇提醒")){
            ((ImageView)helper.getView(R.id.item_message_pic)).setImageResource(R.drawable.message_meet);
        }
        ((TextView)helper.getView(R.id.item_message_title)).setText(message.getM_title());
        ((TextView)helper.getView(R.id.item_message_content)).setText(message.getM_content());
        ((TextView)helper.getView(R.id.item_message_time)).setText(message.getGmt_create());
    }
}
