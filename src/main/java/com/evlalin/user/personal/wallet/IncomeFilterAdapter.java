/*
 * Adapter for a popup list that shows one label from the given String array per row. The array is
 * kept by reference, so its length sets the row count. The id of each row is its index, which
 * callers use as the filter value.
 */
package com.evlalin.user.personal.wallet;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.evlalin.user.R;

/**
 * The labels of a filter popup, one row each; a row's position is the filter's value.
 */
public class IncomeFilterAdapter extends BaseAdapter {

    private Context mContext;
    private String[] mFilters;

    public IncomeFilterAdapter(Context context, String[] filters) {
        this.mContext = context;
        this.mFilters = filters;
    }

    @Override
    public int getCount() {
        return mFilters.length;
    }

    @Override
    public Object getItem(int position) {
        return mFilters[position];
    }

    @Override
    public long getItemId(int position) {
        // The index is the filter value: position 0 is the first label in the array.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // The row layout is inflated only when there is no view to reuse; passing parent with
        // false takes its layout params without attaching the row twice.
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_income_filter, parent, false);
        }
        ((TextView) convertView.findViewById(R.id.item_filter_name)).setText(mFilters[position]);
        return convertView;
    }
}
