/*
 * Binds accepted-order items to list rows through BaseMultiItemQuickAdapter, with only item type 1
 * registered, using the task-serve row layout. convert fills each row's category, start time,
 * avatar, detail, area and money, and registers the row's action button for the adapter's
 * child-click handling.
 */
package com.evlalin.user.personal.oaccept;

import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.evlalin.user.R;
import com.evlalin.user.personal.orelease.OrderEntity;
import com.evlalin.user.util.Validator;
import com.evlalin.user.util.view.RoundImageView;
import com.bumptech.glide.Glide;
import com.chad.library.adapter.base.BaseMultiItemQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;

import java.util.List;

public class OrderAcceptAdapter extends BaseMultiItemQuickAdapter<OrderEntity.OrderItem, BaseViewHolder> {

    public OrderAcceptAdapter(List<OrderEntity.OrderItem> data) {
        super(data);
        // Item type 1 is the only type given a layout here.
        addItemType(1, R.layout.item_task_serve);
    }

    /**
     * Each row shows characters 5 to 15 of mo_gmt_start, so that string needs at least 16
     * characters.
     */
    @Override
    protected void convert(BaseViewHolder helper, OrderEntity.OrderItem item) {
        ((TextView) helper.getView(R.id.item_task_serve)).setText(item.getCate_title());
        ((TextView) helper.getView(R.id.item_task_time)).setText(item.getMo_gmt_start().substring(5,16));
        // When the head image is blank, any pending load is cleared and the default avatar is shown.
        if (!Validator.isStringNULL(item.getHeadimg())) {
            Glide.with(mContext).load(item.getHeadimg()).crossFade().into((RoundImageView) helper.getView(R.id.item_headimg));
        } else {
            Glide.clear((RoundImageView) helper.getView(R.id.item_headimg));
            helper.setImageResource(R.id.item_headimg, R.drawable.default_headimg);
        }
        ((TextView) helper.getView(R.id.item_task_content)).setText(item.getMo_detail());
        ((TextView) helper.getView(R.id.item_task_location)).setText(item.getMo_area());
        ((TextView) helper.getView(R.id.item_task_price)).setText(item.getMoney());
        switch (helper.getItemViewType()) {
            case 1:
                // Status "4" also changes the button's label to "评价", but both branches leave the
                // button GONE.
                if (item.getMo_status().equals("4")) {
                    ((Button) helper.getView(R.id.item_task_grab)).setVisibility(View.GONE);
                    ((Button) helper.getView(R.id.item_task_grab)).setText("评价");
                } else {
                    ((Button) helper.getView(R.id.item_task_grab)).setVisibility(View.GONE);
                }
                // Registers the button so that its taps reach the child click listener the host
                // sets on this adapter.
                helper.addOnClickListener(R.id.item_task_grab);
                break;
            default:
                break;
        }
    }
}
