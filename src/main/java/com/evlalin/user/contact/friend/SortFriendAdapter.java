/*
 * Feeds a ListView of FriendModel rows, each showing a head image and a name, plus a letter header
 * on one row per initial. Sections are initial characters used as ints: getSectionForPosition
 * turns a row into its first character, and getPositionForSection turns that back into the first
 * row with that character. A row shows its header only when it is that first row. updateListView
 * swaps in a new list and redraws.
 */
package com.evlalin.user.contact.friend;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.evlalin.user.R;

import java.util.List;

/**
 * The friends list, sorted by initial, with a letter header on the first row of each letter.
 */
public class SortFriendAdapter extends BaseAdapter implements SectionIndexer {

    private Context mContext;
    private List<FriendModel> mList;

    public SortFriendAdapter(Context context, List<FriendModel> list) {
        this.mContext = context;
        this.mList = list;
    }

    /**
     * Replaces the list reference, not its contents, then notifies the view so every visible row
     * is rebuilt from the new list.
     */
    public void updateListView(List<FriendModel> list) {
        this.mList = list;
        notifyDataSetChanged();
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
            // Inflates only when no recycled row is given; a recycled row keeps its old header
            // visibility, which is why both branches below set it.
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_sort_friend, parent, false);
        }
        FriendModel friend = mList.get(position);
        TextView letter = (TextView) convertView.findViewById(R.id.item_friend_letter);
        // Example with initials A, A, B at rows 0 to 2: row 1 maps to 'A' (65), whose first row is
        // 0, so its header is gone; row 2 maps to 'B', whose first row is 2, so its header shows.
        if (position == getPositionForSection(getSectionForPosition(position))) {
            letter.setVisibility(View.VISIBLE);
            letter.setText(friend.getFirstName());
        } else {
            letter.setVisibility(View.GONE);
        }
        Glide.with(mContext).load(friend.getHeadImg()).into((ImageView) convertView.findViewById(R.id.item_friend_headimg));
        ((TextView) convertView.findViewById(R.id.item_friend_name)).setText(friend.getName());
        return convertView;
    }

    @Override
    public Object[] getSections() {
        return null;
    }

    /**
     * The first row whose initial is the given letter, or -1.
     */
    @Override
    public int getPositionForSection(int section) {
        // A linear scan from the top, so each call can cost a full pass over the list, and getView
        // calls it once for every row it draws.
        for (int i = 0; i < getCount(); i++) {
            if (mList.get(i).getFirstName().toUpperCase().charAt(0) == section) {
                return i;
            }
        }
        return -1;
    }

    @Override
    public int getSectionForPosition(int position) {
        // The first character as a char code, so 'B' gives 66; getPositionForSection takes the
        // same kind of value.
        return mList.get(position).getFirstName().charAt(0);
    }
}
