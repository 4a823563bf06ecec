/*
 * Binds a list of cards to rows that show the bank name and a masked number keeping only its last
 * four characters. The two-argument constructor makes the adapter read the caller's list directly,
 * so the caller's edits appear after notifyDataSetChanged; the one-argument constructor starts
 * with its own empty list. Rows are recycled through a ViewHolder kept in each view's tag.
 */
package com.evlalin.user.personal.wallet;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.evlalin.user.R;

import java.util.ArrayList;
import java.util.List;

public class CardListAdapter extends BaseAdapter {
    private Context mContext;
    private List<CardEntity.Card> mCardList = new ArrayList<>();

    public CardListAdapter(Context context) {
        this.mContext = context;
    }

    public CardListAdapter(Context context, List<CardEntity.Card> list) {
        this.mContext = context;
        this.mCardList = list;
    }

    @Override
    public int getCount() {
        return mCardList.size();
    }

    @Override
    public Object getItem(int position) {
        return mCardList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The row position doubles as the item id.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder mViewHolder;
        CardEntity.Card item = (CardEntity.Card) getItem(position);

        if(convertView == null) {
            mViewHolder = new ViewHolder();
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_card_list, null);

            mViewHolder.bank = (TextView) convertView.findViewById(R.id.item_card_bank);
            mViewHolder.number = (TextView) convertView.findViewById(R.id.item_card_number);

            convertView.setTag(mViewHolder);
        } else {
            // A recycled row already holds its ViewHolder in the tag, so findViewById runs only
            // when a row is first inflated.
            mViewHolder = (ViewHolder) convertView.getTag();
        }

        mViewHolder.bank.setText(item.getB_bank());
        String cardNumber = item.getB_code();
        // Keeps the last four characters of b_code; for example "6222021234567890" is shown as
        // "＊＊＊＊ ＊＊＊＊ ＊＊＊＊ 7890".
        mViewHolder.number.setText("＊＊＊＊ ＊＊＊＊ ＊＊＊＊ " + cardNumber.substring(cardNumber.length() - 4, cardNumber.length()));

        return convertView;
    }

    class ViewHolder {
        TextView bank;
        TextView number;
    }
}
