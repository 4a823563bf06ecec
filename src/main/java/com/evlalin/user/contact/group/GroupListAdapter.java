/*
 * Feeds a ListView with one row per GroupItem.GroupInfo, loading the group picture with Glide and
 * setting the title. It keeps the caller's list by reference and has no update method of its own,
 * so changes to that list show only after the caller notifies the adapter.
 */
package com.evlalin.user.contact.group;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.evlalin.user.R;

import java.util.List;

/**
 * The groups list. A group hidden by the search keeps its position but shows as an empty row, so
 * positions stay those of the list.
 */
public class GroupListAdapter extends BaseAdapter {

    private Context mContext;
    private List<GroupItem.GroupInfo> mList;

    public GroupListAdapter(Context context, List<GroupItem.GroupInfo> list) {
        this.mContext = context;
        this.mList = list;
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
        if (convertView == null) {
            // A recycled row is reused as it is, so the visibility below is set on both branches;
            // without that, a hidden row's layout could stay gone when it is reused for a shown
            // group.
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_group_list, parent, false);
        }
        GroupItem.GroupInfo group = mList.get(position);
        View layout = convertView.findViewById(R.id.item_group_layout);
        // Hiding the inner layout instead of removing the row keeps getCount and every position
        // equal to the list index.
        if (group.isHidden()) {
            layout.setVisibility(View.GONE);
        } else {
            layout.setVisibility(View.VISIBLE);
            // Picture and title are set only for shown rows; a hidden row keeps whatever its
            // recycled view showed last, out of sight under the gone layout.
            Glide.with(mContext).load(group.getGc_pic()).into((ImageView) convertView.findViewById(R.id.item_group_pic));
            ((TextView) convertView.findViewById(R.id.item_group_title)).setText(group.getGc_title());
        }
        return convertView;
    }
}
