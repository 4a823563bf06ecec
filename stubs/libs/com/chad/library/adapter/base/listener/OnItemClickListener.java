// Stand-in for BaseRecyclerViewAdapterHelper's OnItemClickListener: added to a RecyclerView with
// addOnItemTouchListener, it hears taps on the data rows of the RecyclerView's BaseQuickAdapter.
// Touches pass through to the rows; a row's own click (a real tap or performClick) is what the
// adapter hands on to every such listener of its RecyclerView, with the row's data position.
package com.chad.library.adapter.base.listener;

import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;

import com.chad.library.adapter.base.BaseQuickAdapter;

public abstract class OnItemClickListener implements RecyclerView.OnItemTouchListener {

    public abstract void onSimpleItemClick(BaseQuickAdapter adapter, View view, int position);

    @Override
    public boolean onInterceptTouchEvent(RecyclerView rv, MotionEvent e) {
        return false;
    }

    @Override
    public void onTouchEvent(RecyclerView rv, MotionEvent e) {
    }

    @Override
    public void onRequestDisallowInterceptTouchEvent(boolean disallowIntercept) {
    }
}
