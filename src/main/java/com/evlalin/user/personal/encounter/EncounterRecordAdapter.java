/*
 * Binds each encounter record to a row: an avatar loaded by Glide, the name, sex-specific badge
 * styling, the age, the company or a placeholder, a count and a creation time. The activity fills
 * it through setNewData and addData.
 */
package com.evlalin.user.personal.encounter;

import android.widget.LinearLayout;
import android.widget.TextView;

import com.evlalin.user.R;
import com.evlalin.user.util.Validator;
import com.evlalin.user.util.view.RoundImageView;
import com.bumptech.glide.Glide;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;

public class EncounterRecordAdapter extends BaseQuickAdapter<EncounterEntity.Encounter, BaseViewHolder> {

    public EncounterRecordAdapter() {
        // Starts with no rows; the activity supplies data after each request.
        super(R.layout.item_encounter_record, null);
    }

    @Override
    protected void convert(BaseViewHolder helper, EncounterEntity.Encounter item) {
        // Rows are recycled, so with no avatar URL the pending load is cleared and the image
        // emptied; otherwise a previous row's avatar would stay.
        if (!Validator.isStringNULL(item.getU_headimg())) {
            Glide.with(mContext)
                    .load(item.getU_headimg())
                    .crossFade()
                    .into((RoundImageView) helper.getView(R.id.item_headimg));
        } else {
            Glide.clear((RoundImageView) helper.getView(R.id.item_headimg));
            ((RoundImageView) helper.getView(R.id.item_headimg)).setImageDrawable(null);
        }

        ((TextView) helper.getView(R.id.item_name)).setText(item.getU_name());

        // Only "2" picks the female badge; any other value gets the male one.
        if (item.getU_sex().equals("2")) {
            ((LinearLayout) helper.getView(R.id.item_sex_layout)).setBackgroundResource(R.drawable.bg_sex_female);
            helper.setImageResource(R.id.item_sex_symbol, R.drawable.sex_female_white);
        } else {
            ((LinearLayout) helper.getView(R.id.item_sex_layout)).setBackgroundResource(R.drawable.bg_sex_male);
            helper.setImageResource(R.id.item_sex_symbol, R.drawable.sex_male_white);
        }

        ((TextView) helper.getView(R.id.item_age)).setText(item.getU_birth());

        // An empty company string shows the fixed placeholder text instead of a blank field.
        if (item.getU_company().equals("")) {
            ((TextView) helper.getView(R.id.item_workplace)).setText("TA还未设置公司/学校");
        } else {
            ((TextView) helper.getView(R.id.item_workplace)).setText(item.getU_company());
        }

        ((TextView) helper.getView(R.id.item_count_all)).setText(item.getNum());

        ((TextView) helper.getView(R.id.item_time)).setText(item.getEr_gmt_create());

    }
}
