/*
 * Binds each PositionModel to an item_position row, showing a marker on the current entry plus the
 * title and a one-line address.
 */
package com.evlalin.user.rong;

import android.view.View;
import android.widget.TextView;

import com.evlalin.user.R;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;

public class PositionListAdapter extends BaseQuickAdapter<PositionModel, BaseViewHolder> {
    public PositionListAdapter() {
        super(R.layout.item_position, null);
    }

    @Override
    protected void convert(BaseViewHolder helper, PositionModel item) {
        // The marker is set to GONE rather than left alone because rows are reused, so a recycled
        // row would otherwise keep the previous item's visibility.
        if (item.isCurrent())
            helper.getView(R.id.item_position_current).setVisibility(View.VISIBLE);
        else helper.getView(R.id.item_position_current).setVisibility(View.GONE);
        ((TextView) helper.getView(R.id.item_position_title)).setText(item.getTitle());
        ((TextView) helper.getView(R.id.item_position_snippet)).setText(item.getProvince() + item.getCity() + item.getDistrict() + item.getSnippet());
    }
}
