/*
 * Binds a list of red packet records to rows that show an avatar, a nickname, a shortened creation
 * time and an amount, reusing row views through a ViewHolder stored as each view's tag. Taps on
 * the avatar are passed with the row position to an optional PortraitClickListener that can be set
 * after construction.
 */
package com.evlalin.user.nearby.redpacket;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.evlalin.user.R;
import com.evlalin.user.util.Validator;
import com.evlalin.user.util.view.RoundImageView;
import com.bumptech.glide.Glide;

import java.util.ArrayList;
import java.util.List;

public class RPListAdapter extends BaseAdapter {
    private Context mContext;
    private List<RPEntity.RPDetail.RPList> mLists = new ArrayList<>();
    private PortraitClickListener mListener;

    public RPListAdapter(Context context, List<RPEntity.RPDetail.RPList> list) {
        mContext = context;
        // The caller's list is stored by reference, not copied, so the adapter reflects that same
        // list.
        mLists = list;
    }

    @Override
    public int getCount() {
        return mLists.size();
    }

    @Override
    public Object getItem(int position) {
        return mLists.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The row position doubles as the id, so ids follow positions rather than records.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        RPEntity.RPDetail.RPList item = (RPEntity.RPDetail.RPList) getItem(position);
        ViewHolder holder;
        // A new row is inflated only when no recycled view is offered; otherwise the holder saved
        // in the tag avoids repeated findViewById calls.
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_rp_list, null);
            holder.headImg = convertView.findViewById(R.id.item_rp_headimg);
            holder.nickname = convertView.findViewById(R.id.item_rp_nickname);
            holder.time = convertView.findViewById(R.id.item_rp_time);
            holder.money = convertView.findViewById(R.id.item_rp_money);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        if (!Validator.isStringNULL(item.getU_headimg())) {
            Glide.with(mContext).load(item.getU_headimg()).into(holder.headImg);
        } else {
            // Clearing cancels any pending load on a recycled view, so an earlier row's avatar
            // cannot arrive after the default image is set.
            Glide.clear(holder.headImg);
            holder.headImg.setImageResource(R.drawable.default_headimg);
        }
        // The listener is set on every bind so the captured position matches the current row;
        // mListener is checked at click time, so it may be assigned later.
        holder.headImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(mListener!=null){
                    mListener.onClick(v, position);
                }
            }
        });

        holder.nickname.setText(item.getU_name());
        // Keeps characters 5 to 15, so a value shaped "yyyy-MM-dd HH:mm:ss" shows as "MM-dd
        // HH:mm"; the text must be at least 16 characters long.
        holder.time.setText(item.getRp_gmt_create().substring(5, 16));
        holder.money.setText(item.getRp_money());
        return convertView;
    }


    class ViewHolder {
        RoundImageView headImg;
        TextView nickname;
        TextView time;
        TextView money;
    }

    public interface PortraitClickListener{
        void onClick(View view, int position);
    }

    public void setOnPortraitClickListener(PortraitClickListener listener) {
        mListener = listener;
    }
}
