/*
 * Binds a FriendModel list to rows, using the char code of each first name's initial as the
 * section number. getView shows a row's header only when getPositionForSection maps that row's
 * section back to that same row. updateListView swaps in a new list and redraws. Row taps go to
 * the registered listener with their position.
 */
package com.evlalin.user.message.group;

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
import com.evlalin.user.contact.friend.FriendModel;

import java.util.List;

/**
 * The member picker's friends, sorted by initial with a letter header on the first row of each
 * letter and a check mark for the chosen ones. A tap on a row is handed to the callback.
 */
public class SelectFriendAdapter extends BaseAdapter implements SectionIndexer {

    private Context mContext;
    private List<FriendModel> mList;
    /**
     * Null until setOnMyCallBackClickListener is called; taps are ignored until then.
     */
    private OnMyCallBackClickListener mListener;

    public interface OnMyCallBackClickListener {
        void onMyClick(View v, int position);
    }

    public SelectFriendAdapter(Context context, List<FriendModel> list) {
        this.mContext = context;
        this.mList = list;
    }

    public void setOnMyCallBackClickListener(OnMyCallBackClickListener listener) {
        this.mListener = listener;
    }

    public void updateListView(List<FriendModel> list) {
        // Holds the caller's list itself, not a copy, so flags the caller changes on its items,
        // such as isSelect, show on the next notifyDataSetChanged.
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
    public View getView(final int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            // There is no view holder here, so every bind looks up its child views again.
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_select_friend, parent, false);
        }
        FriendModel friend = mList.get(position);
        TextView letter = (TextView) convertView.findViewById(R.id.item_friend_letter);
        // With the names "Bob", "Bill" and "Carl", row 1 has section 66 ('B'), whose first row is
        // 0, so its header stays hidden. Row 2 maps to itself and shows its header.
        if (position == getPositionForSection(getSectionForPosition(position))) {
            letter.setVisibility(View.VISIBLE);
            letter.setText(friend.getFirstName());
        } else {
            letter.setVisibility(View.GONE);
        }
        Glide.with(mContext).load(friend.getHeadImg()).into((ImageView) convertView.findViewById(R.id.item_friend_headimg));
        ((TextView) convertView.findViewById(R.id.item_friend_name)).setText(friend.getName());
        ((ImageView) convertView.findViewById(R.id.item_friend_select)).setImageResource(
                friend.isSelect() ? R.drawable.hook_selected : R.drawable.hook_unselected);
        // The listener is set again on each bind, so a recycled view reports the position it now
        // shows and not the one it showed before.
        convertView.findViewById(R.id.item_friend_layout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mListener != null) {
                    mListener.onMyClick(v, position);
                }
            }
        });
        return convertView;
    }

    @Override
    public Object[] getSections() {
        // No section labels are given; sections are used only as initial char codes.
        return null;
    }

    /**
     * The first row whose initial is the given letter, or -1.
     */
    @Override
    public int getPositionForSection(int section) {
        // A linear scan run for every bound row, so each bind costs time in proportion to the list
        // size.
        for (int i = 0; i < getCount(); i++) {
            if (mList.get(i).getFirstName().toUpperCase().charAt(0) == section) {
                return i;
            }
        }
        return -1;
    }

    @Override
    public int getSectionForPosition(int position) {
        // Needs a non-empty first name, because charAt(0) throws on an empty string.
        return mList.get(position).getFirstName().charAt(0);
    }
}
