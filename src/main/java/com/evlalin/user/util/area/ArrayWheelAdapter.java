/*
 * Makes a centred, 16 sp, dark grey TextView for each string in the list. AreaWheel asks for a
 * blank View for positions past either end.
 */
package com.evlalin.user.util.area;

import android.content.Context;
import android.database.DataSetObserver;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.List;

/**
 * Wheel items from a list of texts.
 */
public class ArrayWheelAdapter implements WheelViewAdapter {

    private final Context context;
    private final List<String> items;

    public ArrayWheelAdapter(Context context, List<String> items) {
        this.context = context;
        this.items = items;
    }

    @Override
    public int getItemsCount() {
        // The list is kept by reference and never copied here, so its size is read afresh on each
        // rebuild.
        return items.size();
    }

    @Override
    public View getItem(int index, View convertView, ViewGroup parent) {
        // A TextView passed in is reused. AreaWheel always passes null, so each rebuild creates
        // new views.
        TextView tv = convertView instanceof TextView ? (TextView) convertView : new TextView(context);
        tv.setGravity(Gravity.CENTER);
        tv.setTextSize(16);
        tv.setTextColor(Color.parseColor("#333333"));
        // index must be within 0 to size - 1; AreaWheel only asks for indices in that range.
        tv.setText(items.get(index));
        return tv;
    }

    @Override
    public View getEmptyItem(View convertView, ViewGroup parent) {
        return convertView != null ? convertView : new View(context);
    }

    /**
     * The items never change (a wheel gets a new adapter instead), so there is nothing to observe.
     */
    @Override
    public void registerDataSetObserver(DataSetObserver observer) {
    }

    @Override
    public void unregisterDataSetObserver(DataSetObserver observer) {
    }
}
