/*
 * Base for RecyclerView view holders that fill their row view from one diary item, with a Context
 * passed in, through bindViewHolder.
 */
package com.evlalin.user.discover.diary2;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.evlalin.user.discover.diary.DiaryEntity;

public abstract class AbstractViewHolder extends RecyclerView.ViewHolder {

    public AbstractViewHolder(View itemView) {
        super(itemView);
    }

    public abstract void bindViewHolder(Context context, DiaryEntity.DiaryModel.DiaryItem diaryItem);

}
