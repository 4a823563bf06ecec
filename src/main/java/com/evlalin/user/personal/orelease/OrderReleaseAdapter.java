/*
 * Binds order items to one of two row layouts chosen by each item's type. Every row gets the
 * service title, a trimmed start time, the sender avatar, detail, area and price. Rows of the
 * second type add the acceptor's avatar, name, sex badge, age and score, plus two buttons whose
 * visibility and text depend on the order status. Clicks on those buttons, the cancel button and
 * the acceptor avatar are registered as child clicks for the hosting screen to handle.
 */
package com.evlalin.user.personal.orelease;

import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evlalin.user.R;
import com.evlalin.user.util.Validator;
import com.evlalin.user.util.view.RoundImageView;
import com.bumptech.glide.Glide;
import com.chad.library.adapter.base.BaseMultiItemQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;

import java.util.List;

/**
 * 发布订单多类型adapter
 */

public class OrderReleaseAdapter extends BaseMultiItemQuickAdapter<OrderEntity.OrderItem, BaseViewHolder>{

    /**
     * Registers a layout for each type value; items are expected to carry one of these two values
     * before they are bound.
     */
    public OrderReleaseAdapter(List<OrderEntity.OrderItem> data) {
        super(data);
        addItemType(OrderEntity.ORDER_HANDLE_NO, R.layout.item_orelease_handle_no);
        addItemType(OrderEntity.ORDER_HANDLE, R.layout.item_orelease_handle);
    }

    /**
     * The start time is cut to the characters at indexes 5 through 15, an 11-character slice, so
     * it must be at least 16 characters long.
     */
    @Override
    protected void convert(BaseViewHolder helper, OrderEntity.OrderItem item) {

        ((TextView)helper.getView(R.id.item_task_serve)).setText(item.getCate_title());
        ((TextView)helper.getView(R.id.item_task_time)).setText(item.getMo_gmt_start().substring(5,16));

        // A blank URL (Validator.isStringNULL) clears any load and shows the default avatar.
        if (!Validator.isStringNULL(item.getHeadimg())) {
            Glide.with(mContext)
                    .load(item.getHeadimg())
                    .crossFade()
                    .into((RoundImageView) helper.getView(R.id.item_sender_headimg));
        } else {
            // Clearing first cancels any load started for this recycled row, so that request
            // cannot later overwrite the default image.
            Glide.clear((RoundImageView) helper.getView(R.id.item_sender_headimg));
            helper.setImageResource(R.id.item_sender_headimg, R.drawable.default_headimg);
        }
        ((TextView)helper.getView(R.id.item_task_content)).setText(item.getMo_detail());
        ((TextView)helper.getView(R.id.item_task_location)).setText(item.getMo_area());
        ((TextView)helper.getView(R.id.item_task_price)).setText(item.getMoney());

        switch(helper.getItemViewType()) {
            case OrderEntity.ORDER_HANDLE_NO: {
                // Type 1 rows expose only the cancel button as a clickable child.
                helper.addOnClickListener(R.id.item_cancel_btn);
                break;
            }
            case OrderEntity.ORDER_HANDLE: {
                if (!Validator.isStringNULL(item.getAcc_headimg())) {
                    Glide.with(mContext)
                            .load(item.getAcc_headimg())
                            .crossFade()
                            .into((RoundImageView) helper.getView(R.id.item_acceptor_headimg));
                } else {
                    Glide.clear((RoundImageView) helper.getView(R.id.item_acceptor_headimg));
                    helper.setImageResource(R.id.item_acceptor_headimg, R.drawable.default_headimg);
                }
                helper.addOnClickListener(R.id.item_acceptor_headimg);
                ((TextView)helper.getView(R.id.item_acceptor_name)).setText(item.getAcc_name());
                // Sex code "2" picks the female badge; any other value picks the male badge. The
                // value must not be null.
                if (item.getAcc_sex().equals("2")) {
                    ((LinearLayout)helper.getView(R.id.item_acceptor_sex_layout)).setBackgroundResource(R.drawable.bg_sex_female);
                    helper.setImageResource(R.id.item_acceptor_sex_symbol, R.drawable.sex_female_white);
                }
                else {
                    ((LinearLayout)helper.getView(R.id.item_acceptor_sex_layout)).setBackgroundResource(R.drawable.bg_sex_male);
                    helper.setImageResource(R.id.item_acceptor_sex_symbol, R.drawable.sex_male_white);
                }
                ((TextView)helper.getView(R.id.item_acceptor_age)).setText(item.getAcc_birth());
                ((TextView)helper.getView(R.id.item_acceptor_grade)).setText(item.getAcc_score());

                // Button states by status: "2" shows both buttons as agree and refuse; "3" shows
                // only the first button, as confirm, and "4" shows it as evaluate; "5" hides both.
                // Any other status leaves the first button visible with the text it already holds.
                if (item.getMo_status().equals("2")){
                    ((Button)helper.getView(R.id.item_interact_btn)).setVisibility(View.VISIBLE);
                    ((Button)helper.getView(R.id.item_interact_btn)).setText("同意");
                    ((Button)helper.getView(R.id.item_handle_btn)).setVisibility(View.VISIBLE);
                    ((Button)helper.getView(R.id.item_handle_btn)).setText("拒绝");
                }
                else {

                    if (item.getMo_status().equals("5")) {
                        ((Button)helper.getView(R.id.item_interact_btn)).setVisibility(View.GONE);
                    } else {
                        ((Button)helper.getView(R.id.item_interact_btn)).setVisibility(View.VISIBLE);
                        if (item.getMo_status().equals("3"))
                            ((Button)helper.getView(R.id.item_interact_btn)).setText("确认");
                        else if (item.getMo_status().equals("4"))
                            ((Button)helper.getView(R.id.item_interact_btn)).setText("评价");
                    }
                    ((Button)helper.getView(R.id.item_handle_btn)).setVisibility(View.GONE);
                }

                // Both buttons are registered even when hidden; a gone view receives no touches,
                // so clicks only come from visible ones.
                helper.addOnClickListener(R.id.item_interact_btn);
                helper.addOnClickListener(R.id.item_handle_btn);

                break;
            }
            default:
                break;
        }



    }
}
