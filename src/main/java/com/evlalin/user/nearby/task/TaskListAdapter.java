/*
 * Binds a mixed list of task entries to two row layouts. Type 1 rows show a red packet; the
 * `opened` and `mo_type` codes decide the wording and visibility of its grab button. Type 2 rows
 * show a service task with its price and area, plus a grab button hidden on the current user's own
 * posts. Both kinds load the avatar with Glide or fall back to a default image. Both register
 * their button for the adapter's child-click callback, so the hosting screen handles the grab.
 */
package com.evlalin.user.nearby.task;

import android.content.SharedPreferences;
import android.view.View;

import com.evlalin.user.R;
import com.evlalin.user.main.MyContext;
import com.evlalin.user.util.Validator;
import com.evlalin.user.util.view.RoundImageView;
import com.bumptech.glide.Glide;
import com.chad.library.adapter.base.BaseMultiItemQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;

import java.util.List;

public class TaskListAdapter extends BaseMultiItemQuickAdapter<TaskEntity.TaskItem,BaseViewHolder>{

    /**
     * Read once per adapter instance; its stored user id is compared with each service item's
     * poster.
     */
    private SharedPreferences sharedPreferences = MyContext.getInstance().getSharedPreferences();

    public TaskListAdapter(List<TaskEntity.TaskItem> data) {
        super(data);
        // The keys 1 and 2 must match the item type each TaskItem reports, since convert switches
        // on the same values.
        addItemType(1, R.layout.item_task_packet);
        addItemType(2, R.layout.item_task_serve);
    }

    @Override
    protected void convert(BaseViewHolder helper, TaskEntity.TaskItem item) {
        switch (helper.getItemViewType()) {
            case 1:
                // red packet item
                if (item.getOpened().equals("1")) {
                    helper.getView(R.id.item_rp_after).setVisibility(View.GONE);
                    helper.getView(R.id.item_rp_grab_layout).setVisibility(View.GONE);
                    helper.setText(R.id.item_prompt, "发了手气红包");
                } else {
                    // Any other `opened` value leaves the overlay and label as the recycled row
                    // last had them.
                    helper.getView(R.id.item_rp_grab_layout).setVisibility(View.VISIBLE);
                    if (item.getOpened().equals("2")) {
                        helper.getView(R.id.item_rp_after).setVisibility(View.VISIBLE);

                        if (item.getMo_type().equals("2")) {
                            helper.setText(R.id.item_rp_grab, "已抢");
                        } else if (item.getMo_type().equals("3")) {
                            helper.setText(R.id.item_rp_grab, "已开");
                        }
                    } else if (item.getOpened().equals("3")) {
                        helper.getView(R.id.item_rp_after).setVisibility(View.GONE);
                        if (item.getMo_type().equals("2")) {
                            helper.setText(R.id.item_rp_grab, "抢红包");
                        } else if (item.getMo_type().equals("3")) {
                            helper.setText(R.id.item_rp_grab, "开红包");
                        }
                    }

                    if (item.getMo_type().equals("2")) {
                        helper.setText(R.id.item_prompt, "发了手气红包");
                    } else if (item.getMo_type().equals("3")) {
                        helper.setText(R.id.item_prompt, "给你发了红包");
                    }

                }

//                图像资源
                if (!Validator.isStringNULL(item.getHeadimg()))
                    Glide.with(mContext).load(item.getHeadimg()).crossFade().into((RoundImageView) helper.getView(R.id.item_headimg));
                else {
                    // Cancels any pending load into this recycled view, so an older avatar request
                    // cannot replace the default image.
                    Glide.clear((RoundImageView) helper.getView(R.id.item_headimg));
                    helper.setImageResource(R.id.item_headimg, R.drawable.default_headimg);
                }
                helper.setText(R.id.item_name, item.getUsername());
                // For a `yyyy-MM-dd HH:mm:ss` timestamp this keeps `MM-dd HH:mm`; a string shorter
                // than 16 characters throws.
                helper.setText(R.id.item_time, item.getMo_gmt_create().substring(5, 16));
                helper.addOnClickListener(R.id.item_rp_grab);
                break;
            case 2:
                // service task item
                helper.setText(R.id.item_task_serve, item.getCate_title());
                helper.setText(R.id.item_task_time, item.getMo_gmt_create().substring(5, 16));

                if (!Validator.isStringNULL(item.getHeadimg()))
                    Glide.with(mContext).load(item.getHeadimg()).crossFade().into((RoundImageView) helper.getView(R.id.item_headimg));
                else {
                    Glide.clear((RoundImageView) helper.getView(R.id.item_headimg));
                    helper.setImageResource(R.id.item_headimg, R.drawable.default_headimg);
                }
                helper.setText(R.id.item_task_content, item.getMo_detail());
                helper.setText(R.id.item_task_location, item.getMo_area());
                helper.setText(R.id.item_task_price, item.getMoney());

                // the poster can't grab their own task
                if (item.getU_id().equals(sharedPreferences.getString("user_id", ""))) {
                    helper.getView(R.id.item_task_grab).setVisibility(View.GONE);
                } else {
                    helper.getView(R.id.item_task_grab).setVisibility(View.VISIBLE);
                }
                // The listener is registered even when the button is hidden, but a gone view
                // receives no clicks.
                helper.addOnClickListener(R.id.item_task_grab);
                break;
        }
    }
}
