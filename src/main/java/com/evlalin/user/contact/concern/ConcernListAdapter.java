/*
 * Binds follow-list rows: the avatar through Glide with a default fallback, the name, and an
 * action button whose text and style depend on the item's listType. Clicks on that button are
 * routed to the fragment's item-child-click listener with the row position.
 */
package com.evlalin.user.contact.concern;

import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.evlalin.user.R;
import com.evlalin.user.util.Validator;
import com.bumptech.glide.Glide;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;

public class ConcernListAdapter extends BaseQuickAdapter<ConcernModel.ConcernItem,BaseViewHolder>{

    public ConcernListAdapter() {
        // Starts with no data; ConcernFragment fills it through setNewData and addData.
        super(R.layout.item_contact_concrn,null);
    }

    @Override
    protected void convert(BaseViewHolder helper, ConcernModel.ConcernItem item) {
        // Glide loads the URL only when Validator.isStringNULL rejects it; otherwise any pending
        // load is cleared and the default avatar is shown.
        if(!Validator.isStringNULL(item.getU_headimg())){
            Glide.with(mContext).load(item.getU_headimg()).crossFade().into((ImageView) helper.getView(R.id.item_headimg));
        }else {
            // Clearing first stops a recycled view from showing an earlier row's image when that
            // load finishes.
            Glide.clear((ImageView) helper.getView(R.id.item_headimg));
            helper.setImageResource(R.id.item_headimg, R.drawable.default_headimg);
        }
        ((TextView)helper.getView(R.id.item_name)).setText(item.getU_name());
        // ConcernFragment sets "1" on every item. The "2" and "3" branches use other labels, and
        // "2" also checks already_concern. Any other value leaves the button styled as the
        // recycled view last had it.
        if (item.getListType().equals("1")) {
            ((Button)helper.getView(R.id.item_concern_btn)).setText("取消关注");
            ((Button)helper.getView(R.id.item_concern_btn)).setBackgroundResource(R.drawable.bg_rourec_main_block_hollows);
            ((Button)helper.getView(R.id.item_concern_btn)).setTextColor(mContext.getResources().getColor(R.color.main_color));
        }else if(item.getListType().equals("2")){
            ((Button)helper.getView(R.id.item_concern_btn)).setBackgroundResource(R.drawable.bg_rourec_main);
            // already_concern changes only the label in the "2" branch; the background and text
            // colour are the same for both states.
            if(item.isAlready_concern()){
                ((Button)helper.getView(R.id.item_concern_btn)).setText("已关注");
            }else {
                ((Button)helper.getView(R.id.item_concern_btn)).setText("关注");
            }
            ((Button)helper.getView(R.id.item_concern_btn)).setTextColor(mContext.getResources().getColor(R.color.white));
        }else if(item.getListType().equals("3")){
            ((Button)helper.getView(R.id.item_concern_btn)).setText("移除黑名单");
            ((Button)helper.getView(R.id.item_concern_btn)).setBackgroundResource(R.drawable.bg_rourec_main_block_hollows);
            ((Button)helper.getView(R.id.item_concern_btn)).setTextColor(mContext.getResources().getColor(R.color.main_color));
        }
        // Registers the button so its clicks reach setOnItemChildClickListener instead of the
        // row-tap handler.
        helper.addOnClickListener(R.id.item_concern_btn);
    }
}
