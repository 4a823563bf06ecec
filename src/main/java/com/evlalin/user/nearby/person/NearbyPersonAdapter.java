/*
 * Binds each nearby person record to one row of the item_nearby_person layout. The activity
 * supplies records through setNewData and addData, and convert fills every view of a row from one
 * record's fields.
 */
package com.evlalin.user.nearby.person;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evlalin.user.R;
import com.evlalin.user.util.Validator;
import com.evlalin.user.util.view.RoundImageView;
import com.bumptech.glide.Glide;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;

public class NearbyPersonAdapter extends BaseQuickAdapter<NearbyPerson.PersonMode,BaseViewHolder> {
    /**
     * Passes null as the initial data, so the list is empty until the activity supplies a page.
     */
    public NearbyPersonAdapter() {
        super(R.layout.item_nearby_person,null);
    }

    @Override
    protected void convert(BaseViewHolder helper, NearbyPerson.PersonMode item) {
        // An empty head image URL falls back to the bundled default picture instead of a Glide
        // load.
        if (Validator.isStringNULL(item.getU_headimg())) {
            helper.setImageResource(R.id.item_headimg, R.drawable.default_headimg);
        } else {
            Glide.with(mContext).load(item.getU_headimg()).crossFade().into((RoundImageView) helper.getView(R.id.item_headimg));
        }
        // Only a u_vstatus of exactly "1" shows the certification badge; any other value hides it,
        // which also resets recycled rows.
        if (item.getU_vstatus().equals("1")) {
            ((ImageView) helper.getView(R.id.item_certification)).setVisibility(View.VISIBLE);
        } else {
            ((ImageView) helper.getView(R.id.item_certification)).setVisibility(View.GONE);
        }
        ((TextView) helper.getView(R.id.item_nickname)).setText(item.getU_name());
        // A u_sex of "2" gets the female background and symbol; every other value, including
        // empty, gets the male styling.
        if (item.getU_sex().equals("2")) {
            ((LinearLayout) helper.getView(R.id.item_sex_layout)).setBackgroundResource(R.drawable.bg_sex_female);
            helper.setImageResource(R.id.item_sex_symbol, R.drawable.sex_female_white);
        } else {
            ((LinearLayout) helper.getView(R.id.item_sex_layout)).setBackgroundResource(R.drawable.bg_sex_male);
            helper.setImageResource(R.id.item_sex_symbol, R.drawable.sex_male_white);
        }
        ((TextView) helper.getView(R.id.item_age)).setText(item.getU_age());
        ((TextView) helper.getView(R.id.item_grade)).setText(item.getU_score());
        ((TextView) helper.getView(R.id.item_signature)).setText(item.getU_signature());
        ((TextView) helper.getView(R.id.item_distance)).setText(item.getDis());
        ((TextView) helper.getView(R.id.item_login_time)).setText(item.getLogintime());
    }
}
