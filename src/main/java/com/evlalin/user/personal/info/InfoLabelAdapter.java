/*
 * Grid adapter that draws each InfoLabel in the list it was given as a TextView chip. The list is
 * kept by reference and read on every call. Changes the caller makes to the labels' flags show up
 * once the grid asks for its views again.
 */
package com.evlalin.user.personal.info;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.evlalin.user.R;

import java.util.List;

/**
 * Label chips for a grid: a selected label is filled, the others are outlined; hidden ones are
 * not shown.
 */
public class InfoLabelAdapter extends BaseAdapter {

    private final Context mContext;
    private final List<InfoLabel> mList;

    public InfoLabelAdapter(Context context, List<InfoLabel> list) {
        mContext = context;
        mList = list;
    }

    @Override
    public int getCount() {
        return mList.size();
    }

    @Override
    public Object getItem(int position) {
        return mList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Views are reused, so every property below is set on each call; otherwise a reused chip
        // would keep the previous label's colour or visibility.
        TextView label = convertView instanceof TextView ? (TextView) convertView : new TextView(mContext);
        // 32 dp in pixels; for example a density of 3.0 gives 96 px.
        int height = (int) (32 * mContext.getResources().getDisplayMetrics().density);
        label.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, height));
        label.setGravity(Gravity.CENTER);
        label.setTextSize(13);
        InfoLabel item = mList.get(position);
        label.setText(item.getCate_title());
        // Both branches set background and text colour together, so a reused chip never mixes the
        // two styles.
        if (item.isSelected()) {
            label.setBackgroundResource(R.drawable.bg_rourec_main_block);
            label.setTextColor(Color.WHITE);
        } else {
            label.setBackgroundResource(R.drawable.bg_rourec_main);
            label.setTextColor(mContext.getResources().getColor(R.color.main_color));
        }
        // GONE hides the chip, but it is still counted in getCount and keeps its position.
        label.setVisibility(item.isHidden() ? View.GONE : View.VISIBLE);
        return label;
    }
}
