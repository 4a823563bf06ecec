/*
 * Supplies an AdapterView with praise rows, each showing only the portrait and name of an
 * ItemDiaryComment. Rows follow the same holder pattern as the comment adapter: child views are
 * inflated and cached once, then rebound from the item at each position. Portrait clicks are sent
 * with that position to an optional PortraitClickListener.
 */
package com.evlalin.user.discover.detail;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.evlalin.user.R;
import com.evlalin.user.util.view.RoundImageView;
import com.bumptech.glide.Glide;

import java.util.ArrayList;
import java.util.List;

public class DiaryPraiseAdapter extends BaseAdapter {
    private Context mContext;
    /**
     * Empty for the one-argument constructor, which offers no way to add rows; the two-argument
     * constructor keeps the caller's list by reference.
     */
    private List<ItemDiaryComment> mPraiseList = new ArrayList<>();

    public DiaryPraiseAdapter(Context context) {
        this.mContext = context;
    }

    public DiaryPraiseAdapter(Context context, List<ItemDiaryComment> praises) {
        mContext = context;
        mPraiseList = praises;
    }

    @Override
    public int getCount() {
        return mPraiseList.size();
    }

    @Override
    public Object getItem(int i) {
        return mPraiseList.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    class ViewHolder {
        RoundImageView portrait;
        TextView name;
    }


    @Override
    public View getView(final int position, View view, ViewGroup viewGroup) {
        ViewHolder holder;
        final ItemDiaryComment item = (ItemDiaryComment) getItem(position);

        if (view == null) {
            holder = new ViewHolder();
            view = LayoutInflater.from(mContext).inflate(R.layout.item_diary_praise, null);
            holder.portrait = (RoundImageView) view
                    .findViewById(R.id.item_praise_headimg);
            holder.name = (TextView) view
                    .findViewById(R.id.item_praise_name);
            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }

        // An empty portrait string shows the default image; the else branch also clears Glide and
        // the click listener, so a recycled row keeps nothing from the item it showed before.
        if (!item.getSenderPortrait().equals("")) {
            Glide.with(mContext).load(item.getSenderPortrait()).into(holder.portrait);
            holder.portrait.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (mPortraitListener != null) {
                        mPortraitListener.onPortrait(view, position);
                    }
                }
            });
        } else {
            Glide.clear(holder.portrait);
            holder.portrait.setImageResource(R.drawable.default_headimg);
            holder.portrait.setOnClickListener(null);
        }

        holder.name.setText(item.getSenderName());


        return view;
    }

    public interface PortraitClickListener {
        void onPortrait(View v, int pos);
    }

    private PortraitClickListener mPortraitListener;

    /**
     * Looked up at click time, so it may be set before or after binding; while it is null,
     * portrait clicks are ignored.
     */
    public void setOnPortraitClickListener(PortraitClickListener listener) {
        mPortraitListener = listener;
    }

}
