/*
 * Feeds diary entries to a RecyclerView, choosing one of four holder classes per row.
 * getItemViewType reads each item's own type, and onCreateViewHolder inflates the matching layout
 * and holder. onBindViewHolder then hands the item at that position, together with the stored
 * Context, to the holder's bindViewHolder.
 */
package com.evlalin.user.discover.diary2;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import com.evlalin.user.R;
import com.evlalin.user.discover.diary.DiaryEntity;

import java.util.ArrayList;
import java.util.List;

public class DiaryList2Adapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private Context mContext;
    private LayoutInflater mInflater;
    private List<DiaryEntity.DiaryModel.DiaryItem> mList = new ArrayList<>();

    public DiaryList2Adapter(Context context) {
        this.mContext = context;
        this.mInflater = LayoutInflater.from(context);
    }

    /**
     * Appends to the end without notifying the RecyclerView; new rows appear only after a notify
     * call made by the caller.
     */
    public void addList(List<DiaryEntity.DiaryModel.DiaryItem> list) {
        mList.addAll(list);
    }

    /**
     * Returns the live backing list, not a copy, so changes made through it alter what the adapter
     * shows.
     */
    public List<DiaryEntity.DiaryModel.DiaryItem> getData() {
        return mList;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        AbstractViewHolder holder = null;
        // Maps each DiaryEntity type constant to its layout and holder; a type outside these four
        // leaves holder null, and null is returned.
        switch (viewType) {
            case DiaryEntity.DIARY_TEXT: // 纯文字
                holder = new DiaryTextViewHolder(mInflater
                        .inflate(R.layout.item_diary_text, parent, false));
                break;
            case DiaryEntity.DIARY_IMAGE: // 单张图片
                holder = new DiaryImageViewHolder(mInflater
                        .inflate(R.layout.item_diary_image, parent, false));
                break;
            case DiaryEntity.DIARY_ALBUM: // 多张图片
                holder = new DiaryAlbumViewHolder(mInflater
                        .inflate(R.layout.item_diary_image9, parent, false));
                break;
            case DiaryEntity.DIARY_VIDEO: // 视频
                holder = new DiaryVideoViewHolder(mInflater
                        .inflate(R.layout.item_diary_video, parent, false));
                break;
        }
        return holder;
    }

    /**
     * The cast holds because every holder comes from onCreateViewHolder as an AbstractViewHolder
     * subclass.
     */
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        ((AbstractViewHolder)holder).bindViewHolder(mContext, mList.get(position));
    }

    @Override
    public int getItemViewType(int position) {
        return mList.get(position).getItemType();
    }

    @Override
    public int getItemCount() {
        return mList.size();
    }
}
