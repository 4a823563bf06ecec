/*
 * Binds the rows of a single message category. The icon is chosen from the message's type code,
 * and a selection mark appears when the message is in delete mode. Taps on the selection frame and
 * on the delete view are registered as child clicks, so the screen using this adapter handles them
 * through the adapter's child-click listener rather than here.
 */
package com.evlalin.user.message.system;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.evlalin.user.R;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;

public class MessageTypeAdapter extends BaseQuickAdapter<MessageModel.Message, BaseViewHolder> {

    public MessageTypeAdapter() {
        super(R.layout.item_message_type, null);
    }

    @Override
    protected void convert(BaseViewHolder helper, MessageModel.Message message) {
        // Type codes "1" to "4" map to the order, rp, system and meet icons in that order. Any
        // other code sets no icon, so a recycled row may keep an earlier one.
        if (message.getM_type().equals("1")) {
            ((ImageView) helper.getView(R.id.item_message_pic)).setImageResource(R.drawable.message_order);
        } else if (message.getM_type().equals("2")) {
            ((ImageView) helper.getView(R.id.item_message_pic)).setImageResource(R.drawable.message_rp);
        } else if (message.getM_type().equals("3")) {
            ((ImageView) helper.getView(R.id.item_message_pic)).setImageResource(R.drawable.message_system);
        } else if (message.getM_type().equals("4")) {
            ((ImageView) helper.getView(R.id.item_message_pic)).setImageResource(R.drawable.message_meet);
        }

        ((TextView) helper.getView(R.id.item_message_title)).setText(message.getM_title());
        ((TextView) helper.getView(R.id.item_message_time)).setText(message.getGmt_create());
        ((TextView) helper.getView(R.id.item_message_content)).setText(message.getM_content());

        // In delete mode the selection frame is shown and made clickable, and its image reflects
        // isSelect. Outside delete mode the frame is hidden with GONE, so it takes no space in the
        // row.
        if (message.isDelete()) {
            ((FrameLayout) helper.getView(R.id.item_message_select_layout)).setVisibility(View.VISIBLE);
            helper.addOnClickListener(R.id.item_message_select_layout);
            if (message.isSelect()) {
                ((ImageView) helper.getView(R.id.item_message_select)).setImageResource(R.drawable.sex_female_hook);
            } else {
                ((ImageView) helper.getView(R.id.item_message_select)).setImageResource(R.drawable.sex_unchecked);
            }
        } else {
            ((FrameLayout) helper.getView(R.id.item_message_select_layout)).setVisibility(View.GONE);
        }
        // The delete view's click is registered for every row, whether or not delete mode is on.
        helper.addOnClickListener(R.id.message_delete);
    }
}
