/*
 * Supplies an AdapterView with comment rows built from a list of ItemDiaryComment. getView
 * inflates a row once, caches its child views in a ViewHolder stored as the view tag, and on every
 * bind fills the portrait, name, time and content from the item at that position. Portrait clicks
 * go to an optional PortraitClickListener with the row position. Clicks on the reply area post a
 * DiaryReplyIDEvent on the default EventBus carrying the item's sender id and name.
 */
package com.evlalin.user.discover.detail;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evlalin.user.R;
import com.evlalin.user.event.Event;
import com.evlalin.user.util.emotion.SpanStringUtils;
import com.evlalin.user.util.view.RoundImageView;
import com.bumptech.glide.Glide;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class DiaryCommentAdapter extends BaseAdapter {
    private Context mContext;
    /**
     * Empty for the one-argument constructor; the two-argument constructor replaces it with the
     * caller's list by reference, so edits to that list show after notifyDataSetChanged.
     */
    private List<ItemDiaryComment> mCommentList = new ArrayList<>();

    public DiaryCommentAdapter(Context context) {
        this.mContext = context;
    }

    public DiaryCommentAdapter(Context context, List<ItemDiaryComment> comments) {
        mContext = context;
        mCommentList = comments;
    }

    @Override
    public int getCount() {
        return mCommentList.size();
    }

    @Override
    public Object getItem(int i) {
        return mCommentList.get(i);
    }

    @Override
    public long getItemId(int i) {
        // The position doubles as the id, so ids do not stay stable when the list changes.
        return i;
    }

    class ViewHolder {
        RoundImageView senderPortrait;
        TextView senderName;
        TextView sendTime;
        TextView sendContent;
        LinearLayout reply;
    }


    @Override
    public View getView(final int position, View view, ViewGroup viewGroup) {
        ViewHolder holder;
        final ItemDiaryComment item = (ItemDiaryComment) getItem(position);

        // Only a fresh row is inflated and looked up; recycled rows reuse the cached holder, so
        // every branch below must reset any state a previous item left on the views.
        if (view == null) {
            holder = new ViewHolder();
            view = LayoutInflater.from(mContext).inflate(R.layout.item_diary_comment, null);
            holder.senderPortrait = (RoundImageView) view
                    .findViewById(R.id.item_comment_headimg);
            holder.senderName = (TextView) view
                    .findViewById(R.id.item_comment_sender);
            holder.sendTime = (TextView) view
                    .findViewById(R.id.item_comment_time);
            holder.reply = (LinearLayout) view
                    .findViewById(R.id.item_comment_reply);
            holder.sendContent = (TextView) view
                    .findViewById(R.id.item_comment_content);
            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }

        if (!item.getSenderPortrait().equals("")) {
            Glide.with(mContext).load(item.getSenderPortrait()).into(holder.senderPortrait);
            holder.senderPortrait.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (mPortraitListener != null) {
                        mPortraitListener.onPortrait(view, position);
                    }
                }
            });
        } else {
            // Clearing cancels any pending Glide load into this recycled view, so that load cannot
            // later overwrite the default image; removing the listener stops the old row's handler
            // from firing.
            Glide.clear(holder.senderPortrait);
            holder.senderPortrait.setImageResource(R.drawable.default_headimg);
            holder.senderPortrait.setOnClickListener(null);
        }

        holder.senderName.setText(item.getSenderName());

        holder.sendTime.setText(item.getSendTime());

        // A new listener is set on every bind so the event carries this item, not the one the
        // recycled row showed before.
        holder.reply.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                EventBus.getDefault().post(new Event.DiaryReplyIDEvent(item.getSenderId(), item.getSenderName()));
            }
        });


        // Compares against the literal text "null", not a null reference; only that value selects
        // plain content, and anything else builds a prefixed reply line, for example opposite name
        // X and content hi give 回复X：hi.
        if (item.getOppositeName().equals("null")) {
            holder.sendContent.setText(SpanStringUtils.getEmotionContent(1, mContext, holder.sendContent, item
                    .getContent()));

        } else {
            String string = "回复" + item.getOppositeName() + "：" + item.getContent();
            holder.sendContent.setText(SpanStringUtils.getEmotionContent(mContext, holder.sendContent, string, item
                    .getOppositeName() + "："));
        }


        return view;
    }


    public interface ReplyClickListener {
        void onReply(View v, int pos);
    }

    private ReplyClickListener mReplyListener;

    public void setOnReplyClickListener(ReplyClickListener listener) {
        mReplyListener = listener;
    }

    public interface PortraitClickListener {
        void onPortrait(View v, int pos);
    }

    private PortraitClickListener mPortraitListener;

    /**
     * The field is read when a click happens, so setting or replacing it after rows are bound
     * still takes effect; with no listener set, portrait clicks do nothing.
     */
    public void setOnPortraitClickListener(PortraitClickListener listener) {
        mPortraitListener = listener;
    }

}
