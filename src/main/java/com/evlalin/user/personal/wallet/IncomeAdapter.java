/*
 * Renders each income-detail record as a row with its title, creation time and a signed, coloured
 * amount, using BaseQuickAdapter's single-layout binding and starting with no data.
 */
package com.evlalin.user.personal.wallet;

import android.widget.TextView;

import com.evlalin.user.R;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;

public class IncomeAdapter extends BaseQuickAdapter<IncomeEntity.IncomeModel, BaseViewHolder> {
    public IncomeAdapter() {
        super(R.layout.item_income_detail, null);
    }

    @Override
    protected void convert(BaseViewHolder helper, IncomeEntity.IncomeModel item) {
        ((TextView) helper.getView(R.id.item_content)).setText(item.getT_title());
        ((TextView) helper.getView(R.id.item_time)).setText(item.getT_gmt_create());

        // t_inout "1" is shown with the income_plus colour and a "+" sign, and "2" with
        // income_minus and a "-" sign; any other value leaves the amount view as it is.
        if(item.getT_inout().equals("1")) { // 收入
            ((TextView) helper.getView(R.id.item_income)).setTextColor(mContext.getResources().getColor(R.color.income_plus));

            // The amount is commission plus cost, both parsed as doubles, so "3" and "2" are shown
            // as "+5.0" because double concatenation always prints a decimal part.
            double money = Double.valueOf(item.getT_commision()) + Double.valueOf(item.getT_cost());

            ((TextView) helper.getView(R.id.item_income)).setText("+" + money);
        } else if(item.getT_inout().equals("2")) { // 支出
            ((TextView) helper.getView(R.id.item_income)).setTextColor(mContext.getResources().getColor(R.color.income_minus));

            double money = Double.valueOf(item.getT_commision()) + Double.valueOf(item.getT_cost());

            ((TextView) helper.getView(R.id.item_income)).setText("-" + money);
        }
    }

}
