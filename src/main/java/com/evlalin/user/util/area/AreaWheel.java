/*
 * A vertical picker that lays out five rows centred on the current adapter item and rebuilds all
 * of them whenever the item or the adapter changes. It takes every touch from its children. A drag
 * of one row height moves the selection one row, and a tap without a drag selects the tapped row.
 * Each real change is reported to the listeners after the rows are rebuilt.
 */
package com.evlalin.user.util.area;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * A wheel showing a few items of its adapter around the current one. Dragging moves the current
 * item one row at a time; a tap on a row makes it current.
 */
public class AreaWheel extends LinearLayout {

    private static final int VISIBLE_ITEMS = 5;

    private WheelViewAdapter adapter;
    private int currentItem;
    private final int itemHeight;
    private float lastY;
    private float downY;
    private boolean scrolling;

    private final List<OnWheelChangedListener> changingListeners = new ArrayList<>();

    public AreaWheel(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        // Rows are 40 dp high, and the touch maths assumes every child is exactly this tall.
        itemHeight = (int) (40 * getResources().getDisplayMetrics().density);
    }

    public void setViewAdapter(WheelViewAdapter viewAdapter) {
        adapter = viewAdapter;
        // A new adapter always restarts at item 0 and does not notify listeners.
        currentItem = 0;
        rebuild();
    }

    public int getCurrentItem() {
        return currentItem;
    }

    public void setCurrentItem(int index) {
        if (adapter == null || adapter.getItemsCount() == 0) {
            return;
        }
        // The index is clamped into range: with 3 items, a request for 7 selects 2 and -1 selects
        // 0. Listeners fire only when the clamped index differs from the current one.
        index = Math.max(0, Math.min(index, adapter.getItemsCount() - 1));
        if (index != currentItem) {
            int old = currentItem;
            currentItem = index;
            rebuild();
            // Iterating over a copy lets a listener add another listener without breaking the
            // loop.
            for (OnWheelChangedListener listener : new ArrayList<>(changingListeners)) {
                listener.onChanged(this, old, index);
            }
        }
    }

    public void addChangingListener(OnWheelChangedListener listener) {
        changingListeners.add(listener);
    }

    private void rebuild() {
        removeAllViews();
        int half = VISIBLE_ITEMS / 2;
        int count = adapter == null ? 0 : adapter.getItemsCount();
        // Rows cover currentItem - 2 to currentItem + 2. Indices past either end get an empty
        // placeholder, so the current item always stays in the middle row.
        for (int i = currentItem - half; i <= currentItem + half; i++) {
            View item;
            if (adapter == null) {
                item = new View(getContext());
            } else if (i >= 0 && i < count) {
                item = adapter.getItem(i, null, this);
            } else {
                item = adapter.getEmptyItem(null, this);
            }
            item.setAlpha(i == currentItem ? 1f : 0.4f);
            addView(item, new LayoutParams(LayoutParams.MATCH_PARENT, itemHeight));
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Returning true takes every gesture from the child rows, so taps and drags all reach
        // onTouchEvent here.
        return true;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                lastY = downY = event.getY();
                scrolling = false;
                getParent().requestDisallowInterceptTouchEvent(true);
                break;
            case MotionEvent.ACTION_MOVE:
                // A quarter row of movement turns the gesture into a drag, and from then on the
                // release no longer counts as a tap.
                if (!scrolling && Math.abs(event.getY() - downY) > itemHeight / 4f) {
                    scrolling = true;
                }
                // A finger moving up by 2.5 rows gives steps = 2, which advances two items. lastY
                // moves by only the 2 consumed rows, so the leftover half row carries into the
                // next move.
                int steps = (int) ((lastY - event.getY()) / itemHeight);
                if (steps != 0) {
                    lastY -= steps * itemHeight;
                    setCurrentItem(currentItem + steps);
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (!scrolling && event.getAction() == MotionEvent.ACTION_UP && adapter != null) {
                    // This finds the row under the finger. With current item 10, a tap at 3.2 row
                    // heights gives row 3, which is item 10 + 3 - 2 = 11.
                    int index = currentItem + (int) (event.getY() / itemHeight) - VISIBLE_ITEMS / 2;
                    if (index >= 0 && index < adapter.getItemsCount()) {
                        setCurrentItem(index);
                    }
                }
                break;
        }
        return true;
    }
}
