/*
 * Binds each system-notification message to the shared message row layout. Every row shows a fixed
 * system icon, then the item's title, creation time and content, and hides the row's delete frame
 * so system notices offer no delete control.
 */
package com.evlalin.user.discover.notify;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.evlalin.user.R;
import com.evlalin.user.message.system.MessageModel;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;

public class SystemNotifyAdapter extends BaseQuickAdapter<MessageModel.Message, BaseViewHolder> {

    public SystemNotifyAdapter() {
        // Passing null starts the adapter with an empty list; rows arrive later through setNewData
        // or addData from the owning list.
        super(R.layout.item_message_type, null);
    }

    @Override
    protected void convert(BaseViewHolder helper, MessageModel.Message item) {
        ImageView message_pic = helper.getView(R.id.item_message_pic);
        message_pic.setImageResource(R.drawable.message_system);

        TextView message_title = helper.getView(R.id.item_message_title);
        message_title.setText(item.getM_title());

        TextView message_time = helper.getView(R.id.item_message_time);
        message_time.setText(item.getGmt_create());

        TextView message_content = helper.getView(R.id.item_message_content);
        message_content.setText(item.getM_content());

        FrameLayout message_delete = helper.getView(R.id.message_delete);
        // GONE rather than INVISIBLE, so the delete frame takes no space in the row and cannot be
        // tapped.
        message_delete.setVisibility(View.GONE);
    }
}
