// Stand-in for BaseRecyclerViewAdapterHelper's BaseQuickAdapter: a RecyclerView adapter over a list
// of items, one layout per row bound by convert(). It adds an optional header row (the views given
// to addHeaderView, stacked), a load-more footer row that asks the RequestLoadMoreListener for the
// next page when it comes into view, and delivers row taps (to the RecyclerView's
// listener.OnItemClickListener) and taps on registered child views (to the OnItemChildClickListener)
// with the item's position in the data.
package com.chad.library.adapter.base;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.chad.library.adapter.base.listener.OnItemClickListener;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

public abstract class BaseQuickAdapter<T, K extends BaseViewHolder> extends RecyclerView.Adapter<K> {

    public interface RequestLoadMoreListener {
        void onLoadMoreRequested();
    }

    public interface OnItemChildClickListener {
        void onItemChildClick(BaseQuickAdapter adapter, View view, int position);
    }

    static final int HEADER_VIEW = 0x10000111;
    static final int LOADING_VIEW = 0x10000222;

    private static final int STATUS_DEFAULT = 0;
    private static final int STATUS_LOADING = 1;
    private static final int STATUS_FAIL = 2;
    private static final int STATUS_END = 3;

    protected Context mContext;
    protected List<T> mData;
    protected int mLayoutResId;

    private LinearLayout mHeaderLayout;
    private RecyclerView mRecyclerView;
    private OnItemChildClickListener mChildClickListener;
    private RequestLoadMoreListener mLoadMoreListener;
    private boolean mLoadMoreEnable;
    private boolean mNextLoadEnable = true;
    private boolean mShowLoadEnd;
    private int mLoadMoreStatus = STATUS_DEFAULT;

    public BaseQuickAdapter(int layoutResId, List<T> data) {
        mLayoutResId = layoutResId;
        mData = data == null ? new ArrayList<T>() : data;
    }

    protected abstract void convert(K helper, T item);

    public List<T> getData() {
        return mData;
    }

    public void setNewData(List<T> data) {
        mData = data == null ? new ArrayList<T>() : data;
        mNextLoadEnable = true;
        mShowLoadEnd = false;
        mLoadMoreStatus = STATUS_DEFAULT;
        notifyDataSetChanged();
    }

    /**
     * Redraws every row; the library notifies only the range that was inserted, so row animations
     * differ.
     */
    public void addData(List<T> newData) {
        mData.addAll(newData);
        notifyDataSetChanged();
    }

    public void addHeaderView(View header) {
        if (mHeaderLayout == null) {
            mHeaderLayout = new LinearLayout(header.getContext());
            mHeaderLayout.setOrientation(LinearLayout.VERTICAL);
            mHeaderLayout.setLayoutParams(new RecyclerView.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        }
        mHeaderLayout.addView(header);
        notifyDataSetChanged();
    }

    public int getHeaderLayoutCount() {
        return mHeaderLayout == null || mHeaderLayout.getChildCount() == 0 ? 0 : 1;
    }

    public void setOnItemChildClickListener(OnItemChildClickListener listener) {
        mChildClickListener = listener;
    }

    // --- load more ---

    public void setOnLoadMoreListener(RequestLoadMoreListener listener) {
        mLoadMoreListener = listener;
        mLoadMoreEnable = true;
        mNextLoadEnable = true;
        mLoadMoreStatus = STATUS_DEFAULT;
        notifyDataSetChanged();
    }

    public void setEnableLoadMore(boolean enable) {
        if (enable && !mLoadMoreEnable && mLoadMoreStatus == STATUS_LOADING) {
            mLoadMoreStatus = STATUS_DEFAULT;
        }
        mLoadMoreEnable = enable;
        notifyDataSetChanged();
    }

    /** The page asked for has been added; a later page may follow. */
    public void loadMoreComplete() {
        mNextLoadEnable = true;
        mLoadMoreStatus = STATUS_DEFAULT;
        notifyDataSetChanged();
    }

    /** No page follows; gone hides the footer instead of showing that the end is reached. */
    public void loadMoreEnd(boolean gone) {
        mNextLoadEnable = false;
        mShowLoadEnd = !gone;
        mLoadMoreStatus = STATUS_END;
        notifyDataSetChanged();
    }

    /** The page asked for did not come; a tap on the footer asks again. */
    public void loadMoreFail() {
        mLoadMoreStatus = STATUS_FAIL;
        notifyDataSetChanged();
    }

    private int getLoadMoreViewCount() {
        if (mLoadMoreListener == null || !mLoadMoreEnable || mData.isEmpty()) {
            return 0;
        }
        return mNextLoadEnable || mShowLoadEnd ? 1 : 0;
    }

    // --- RecyclerView.Adapter ---

    @Override
    public int getItemCount() {
        return getHeaderLayoutCount() + mData.size() + getLoadMoreViewCount();
    }

    @Override
    public int getItemViewType(int position) {
        int header = getHeaderLayoutCount();
        if (position < header) {
            return HEADER_VIEW;
        }
        if (position - header < mData.size()) {
            return getDataViewType(position - header);
        }
        return LOADING_VIEW;
    }

    protected int getDataViewType(int position) {
        return 0;
    }

    protected int getLayoutId(int viewType) {
        return mLayoutResId;
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
        mRecyclerView = recyclerView;
        mContext = recyclerView.getContext();
    }

    @Override
    @SuppressWarnings("unchecked")
    public K onCreateViewHolder(ViewGroup parent, int viewType) {
        mContext = parent.getContext();
        if (viewType == HEADER_VIEW) {
            return (K) new BaseViewHolder(mHeaderLayout);
        }
        // The footer is a plain TextView with fixed texts for loading, failure and end, unlike the
        // library, which inflates a LoadMoreView layout that can be replaced.
        if (viewType == LOADING_VIEW) {
            TextView footer = new TextView(mContext);
            footer.setGravity(Gravity.CENTER);
            int pad = (int) (12 * mContext.getResources().getDisplayMetrics().density);
            footer.setPadding(pad, pad, pad, pad);
            footer.setLayoutParams(new RecyclerView.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            footer.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mLoadMoreStatus == STATUS_FAIL) {
                        mLoadMoreStatus = STATUS_DEFAULT;
                        notifyDataSetChanged();
                    }
                }
            });
            return (K) new BaseViewHolder(footer);
        }
        View view = LayoutInflater.from(mContext).inflate(getLayoutId(viewType), parent, false);
        final BaseViewHolder holder = new BaseViewHolder(view);
        holder.adapter = this;
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dispatchItemClick(holder, v);
            }
        });
        return (K) holder;
    }

    @Override
    public void onBindViewHolder(K holder, int position) {
        int viewType = holder.getItemViewType();
        if (viewType == HEADER_VIEW) {
            return;
        }
        if (viewType == LOADING_VIEW) {
            bindLoadMore((TextView) holder.itemView);
            return;
        }
        convert(holder, mData.get(position - getHeaderLayoutCount()));
    }

    private void bindLoadMore(TextView footer) {
        if (mLoadMoreStatus == STATUS_DEFAULT && mNextLoadEnable) {
            // The footer has come into view: ask for the next page once it is laid out.
            mLoadMoreStatus = STATUS_LOADING;
            final RequestLoadMoreListener listener = mLoadMoreListener;
            footer.post(new Runnable() {
                @Override
                public void run() {
                    if (mLoadMoreStatus == STATUS_LOADING && listener == mLoadMoreListener) {
                        listener.onLoadMoreRequested();
                    }
                }
            });
        }
        if (mLoadMoreStatus == STATUS_FAIL) {
            footer.setText("加载失败，请点我重试");
        } else if (mLoadMoreStatus == STATUS_END) {
            footer.setText("没有更多数据");
        } else {
            footer.setText("正在加载...");
        }
    }

    // --- clicks ---

    private int dataPosition(BaseViewHolder holder) {
        int position = holder.getLayoutPosition() - getHeaderLayoutCount();
        return position >= 0 && position < mData.size() ? position : -1;
    }

    void dispatchChildClick(BaseViewHolder holder, View view) {
        int position = dataPosition(holder);
        if (position >= 0 && mChildClickListener != null) {
            mChildClickListener.onItemChildClick(this, view, position);
        }
    }

    /**
     * In the library, an OnItemClickListener added to the RecyclerView detects taps from touch
     * events itself; here the row's click listener calls onSimpleItemClick on each such listener,
     * with the position in mData and the header row left out.
     */
    private void dispatchItemClick(BaseViewHolder holder, View view) {
        int position = dataPosition(holder);
        if (position < 0 || mRecyclerView == null) {
            return;
        }
        for (RecyclerView.OnItemTouchListener listener : itemTouchListeners(mRecyclerView)) {
            if (listener instanceof OnItemClickListener) {
                ((OnItemClickListener) listener).onSimpleItemClick(this, view, position);
            }
        }
    }

    /** The listeners given to RecyclerView.addOnItemTouchListener, which keeps them in a private list. */
    @SuppressWarnings("unchecked")
    private static List<RecyclerView.OnItemTouchListener> itemTouchListeners(RecyclerView recyclerView) {
        try {
            // The listener list is read from a private RecyclerView field by name; if no field has
            // that name, the click throws IllegalStateException.
            Field field = RecyclerView.class.getDeclaredField("mOnItemTouchListeners");
            field.setAccessible(true);
            return new ArrayList<>((List<RecyclerView.OnItemTouchListener>) field.get(recyclerView));
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }
}
