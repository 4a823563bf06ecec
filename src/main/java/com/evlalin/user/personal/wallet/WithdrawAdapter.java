/*
 * Binds each withdrawal record to a list row, alternating the row background and showing the
 * total, fee, received amount and creation time strings exactly as stored.
 */
package com.evlalin.user.personal.wallet;

import android.widget.LinearLayout;
import android.widget.TextView;

import com.evlalin.user.R;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;

public class WithdrawAdapter extends BaseQuickAdapter<WithdrawEntity.WithdrawModel, BaseViewHolder> {
    public WithdrawAdapter() {
        // Starts with no data; WithdrawDetailActivity supplies rows later through setNewData and
        // addData.
        super(R.layout.item_withdraw_detail, null);
    }

    @Override
    protected void convert(BaseViewHolder helper, WithdrawEntity.WithdrawModel item) {
        // The position comes from indexOf on mData, which excludes the header: index 0 is white, 1
        // uses the record color, 2 white, and so on. An item not found gives -1, which matches
        // neither branch.
        if (mData.indexOf(item) % 2 == 0) {
            ((LinearLayout) helper.getView(R.id.item_withdraw_layout)).setBackgroundResource(R.color.white);//背景颜色
        } else if (mData.indexOf(item) % 2 == 1) {
            ((LinearLayout) helper.getView(R.id.item_withdraw_layout)).setBackgroundResource(R.color.bg_withdraw_record);
        }
        ((TextView) helper.getView(R.id.item_withdraw_total_money)).setText(item.getWo_money());
        ((TextView) helper.getView(R.id.item_withdraw_poundage)).setText(item.getWo_money_del());
        ((TextView) helper.getView(R.id.item_withdraw_money)).setText(item.getWo_money_have());
        ((TextView) helper.getView(R.id.item_withdraw_time)).setText(item.getGmt_create());
    }
}
