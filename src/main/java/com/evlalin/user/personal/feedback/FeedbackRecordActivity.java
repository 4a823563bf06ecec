/*
 * Shows the user's feedback records in a paged list that supports pull-to-refresh, and lets each
 * record be deleted after a confirmation dialog. onDataRefresh fetches page "0" and replaces the
 * list. onLoadMore fetches page mLoadPage, appends the results and advances the page only on
 * success. showFeedbackRecord compares each page's size with PAGE_SIZE to tell the adapter whether
 * more pages remain. Refresh and load-more share mLoadPage and mLoadMoreSubscription: a refresh
 * resets the page and cancels any pending load-more. The feedback_none layout is shown whenever
 * the list ends up empty.
 */
package com.evlalin.user.personal.feedback;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.evlalin.user.R;
import com.evlalin.user.main.BaseActivity;
import com.evlalin.user.main.MyContext;
import com.evlalin.user.okhttp.ApiServer;
import com.evlalin.user.okhttp.BaseResponse;
import com.evlalin.user.okhttp.RetrofitManager;
import com.evlalin.user.util.HorizontalDividerItemDecoration;
import com.evlalin.user.util.dialog.Dialog;
import com.evlalin.user.util.dialog.iDialogConfirmListener;
import com.evlalin.user.util.progress.Progress;
import com.chad.library.adapter.base.BaseQuickAdapter;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import rx.Subscriber;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * 反馈记录界面
 */
public class FeedbackRecordActivity extends BaseActivity {

    // 返回
    private LinearLayout feedback_back;

    // 刷新，recyclerview,反馈adapter
    private SwipeRefreshLayout feedback_swipe_refresh;
    private RecyclerView feedback_recycle_view;
    /**
     * Holds the list that refresh replaces, load-more appends to, and delete removes from; every
     * list change goes through this adapter.
     */
    private FeedbackRecordAdapter mFeedbackAdapter;

    // 没有反馈记录
    private FrameLayout feedback_none;

    private SharedPreferences sharedPreferences;
    // 分页加载所用
    private static final int PAGE_SIZE = 5;
    /**
     * The next page number for load-more. It starts at 1 because a refresh always loads page 0.
     * For example, refresh loads page 0, the first load-more asks for "1", and on success this
     * becomes 2.
     */
    private int mLoadPage = 1;
    /**
     * Kept so a pull-to-refresh can cancel a load-more that is still in flight.
     */
    private Subscription mLoadMoreSubscription;

    public FeedbackRecordActivity() {
        sharedPreferences = MyContext.getInstance().getSharedPreferences();
    }

    @Override
    protected void initView(Bundle savedInstanceState) {
        setContentView(R.layout.activity_feedback_record);

        feedback_back = findViewById(R.id.feedback_back);
        feedback_swipe_refresh = findViewById(R.id.feedback_swipe_refresh);
        feedback_recycle_view = findViewById(R.id.feedback_recycle_view);
        feedback_recycle_view.setLayoutManager(new LinearLayoutManager(this));
        feedback_recycle_view.addItemDecoration(
                new HorizontalDividerItemDecoration.Builder(this)
                        .color(getResources().getColor(R.color.main_bg_color))
                        .sizeResId(R.dimen.list_divider_10)
                        .marginResId(R.dimen.list_divider_left_margin, R.dimen.list_divider_right_margin)
                        .build());
        // Created with no data. Rows arrive later through setNewData on refresh and addData on
        // load-more.
        mFeedbackAdapter = new FeedbackRecordAdapter();
        feedback_recycle_view.setAdapter(mFeedbackAdapter);

        feedback_none = findViewById(R.id.feedback_none);
    }

    @Override
    protected void processLogic(Bundle savedInstanceState) {
        // The first fetch runs when the screen opens. Both of onDataRefresh's callbacks dismiss
        // the progress dialog shown next.
        onDataRefresh();
        showProcessDialog();
    }

    @Override
    protected void setListener() {

        // 返回
        feedback_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FeedbackRecordActivity.this.finish();
            }
        });

        feedback_swipe_refresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Reset so that the first load-more after the refreshed page 0 asks for page 1
                // again.
                mLoadPage = 1;
                // Unsubscribing stops a late load-more result from being appended to the refreshed
                // list. loadMoreComplete then clears the adapter's loading footer that this
                // cancelled request left behind.
                if (mLoadMoreSubscription != null && !mLoadMoreSubscription.isUnsubscribed()) {
                    mLoadMoreSubscription.unsubscribe();
                    mFeedbackAdapter.loadMoreComplete();
                }
                // Load-more stays off while a refresh runs, and onDataRefresh turns it back on in
                // both onError and onNext.
                mFeedbackAdapter.setEnableLoadMore(false);
                onDataRefresh();
            }
        });

        mFeedbackAdapter.setOnLoadMoreListener(new BaseQuickAdapter.RequestLoadMoreListener() {
            @Override
            public void onLoadMoreRequested() {
                // The adapter calls this when the list is scrolled to its end while load-more is
                // enabled.
                onLoadMore();
            }
        });

        //删除记录
        mFeedbackAdapter.setOnItemChildClickListener(new BaseQuickAdapter.OnItemChildClickListener() {
            @Override
            public void onItemChildClick(BaseQuickAdapter adapter, View view, final int position) {
                // Only the delete view is handled. The adapter registers it as a child click with
                // addOnClickListener.
                switch (view.getId()) {
                    case R.id.item_feedback_delete:
                        // The tapped record is taken now and removed after a successful delete.
                        final FeedbackEntity.Feedback item = mFeedbackAdapter.getData().get(position);
                        // The id and the record come from the same position, so the server request
                        // and the local removal refer to the same entry.
                        final String fId = mFeedbackAdapter.getData().get(position).getF_id();
                        // 显示确认删除记录dialog
                        Dialog.showDialog(FeedbackRecordActivity.this, "是否确定删除该则记录", null, new iDialogConfirmListener() {
                            @Override
                            public void onClick() {
                                // The delete request is sent only after the user confirms.
                                // Cancelling the dialog changes nothing.
                                feedDelete(fId, item);
                                showProcessDialog();
                            }
                        });
                        break;
                }
            }
        });
    }

    /**
     * 删除反馈信息
     * @param fId
     * @param item
     */
    private void feedDelete(String fId, final FeedbackEntity.Feedback item) {
        Map<String, String> map = new HashMap<>();
        map.put("u_id", sharedPreferences.getString("user_id", ""));
        map.put("token", sharedPreferences.getString("user_token", ""));
        // The server identifies the record by f_id together with the user's id and token.
        map.put("f_id", fId);
        RetrofitManager.getInstance().createReq(ApiServer.class)
                .feedbackDelete(map)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe(new Subscriber<BaseResponse>() {
                    @Override
                    public void onCompleted() {
                    }

                    @Override
                    public void onError(Throwable e) {
                        // A network error only closes the dialog; the list and the empty-state
                        // layout are left as they were.
                        dismissProcessDialog();
                    }

                    @Override
                    public void onNext(BaseResponse response) {
                        if (response.getStatus().equals("success")) {
                            showToast("删除成功");
                            // The local list only changes on a success status. The row is removed
                            // as the tapped record, not by index; the whole list is redrawn. Once the
                            // list is empty, the empty-state layout is shown.
                            mFeedbackAdapter.getData().remove(item);
                            mFeedbackAdapter.notifyDataSetChanged();
                            if (mFeedbackAdapter.getData().size() == 0) {
                                feedback_none.setVisibility(View.VISIBLE);
                            }
                        }
                        // Runs for every status, so a non-success response closes the dialog
                        // without changing the list.
                        dismissProcessDialog();
                    }
                });

    }

    /**
     * 获取反馈记录
     */
    private void onDataRefresh() {
        Map<String, String> map = new HashMap<>();
        map.put("u_id", sharedPreferences.getString("user_id", ""));
        map.put("token", sharedPreferences.getString("user_token", ""));
        // A refresh always asks for page "0", whatever mLoadPage holds.
        map.put("page", "0");
        RetrofitManager.getInstance().createReq(ApiServer.class)
                .feedbackRecord(map)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe(new Subscriber<FeedbackEntity>() {
                    @Override
                    public void onCompleted() {
                    }

                    @Override
                    public void onError(Throwable e) {
                        // On error the current list stays as it was, but load-more is re-enabled
                        // and the refresh spinner stops, so the user can try again.
                        mFeedbackAdapter.setEnableLoadMore(true);
                        feedback_swipe_refresh.setRefreshing(false);
                        Progress.dismissProcessDialog();
                    }

                    @Override
                    public void onNext(FeedbackEntity response) {
                        if (response.getStatus().equals("success")) {
                            // A success with records replaces the list and hides the empty state.
                            // A success with no records, or any other status, clears the list and
                            // shows feedback_none.
                            if (response.getData().size() > 0) {
                                showFeedbackRecord(true, response.getData());
                                feedback_none.setVisibility(View.GONE);
                            } else {
                                mFeedbackAdapter.getData().clear();
                                mFeedbackAdapter.notifyDataSetChanged();
                                feedback_none.setVisibility(View.VISIBLE);
                            }

                        } else {
                            mFeedbackAdapter.getData().clear();
                            mFeedbackAdapter.notifyDataSetChanged();
                            feedback_none.setVisibility(View.VISIBLE);
                        }

                        // These three steps run for every onNext outcome, matching the cleanup
                        // done in onError.
                        mFeedbackAdapter.setEnableLoadMore(true);
                        feedback_swipe_refresh.setRefreshing(false);
                        Progress.dismissProcessDialog();
                    }
                });
    }

    /**
     * 加载更多反馈记录
     */
    private void onLoadMore() {
        Map<String, String> map = new HashMap<>();
        map.put("u_id", sharedPreferences.getString("user_id", ""));
        map.put("token", sharedPreferences.getString("user_token", ""));
        // The page number is sent as a decimal string, for example "1".
        map.put("page", mLoadPage+"");
        mLoadMoreSubscription = RetrofitManager.getInstance().createReq(ApiServer.class)
                .feedbackRecord(map)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe(new Subscriber<FeedbackEntity>() {
                    @Override
                    public void onCompleted() {
                    }

                    @Override
                    public void onError(Throwable e) {
                        mFeedbackAdapter.loadMoreFail();
                    }

                    @Override
                    public void onNext(FeedbackEntity response) {
                        if (response.getStatus().equals("success")) {
                            // The page advances only on success, so after a failure the same page
                            // is requested again.
                            mLoadPage += 1;
                            showFeedbackRecord(false, response.getData());
                        } else {
                            // A non-success status is treated like a network error: the adapter
                            // shows its load-failed state.
                            mFeedbackAdapter.loadMoreFail();
                        }
                    }
                });
    }

    /**
     * 显示反馈记录
     * @param isRefresh 是否刷新
     * @param list
     */
    private void showFeedbackRecord(boolean isRefresh, List<FeedbackEntity.Feedback> list) {
        // A null list is treated as 0 items, so it counts as the last page.
        final int size = list == null ? 0 : list.size();
        if (isRefresh) {
            mFeedbackAdapter.setNewData(list);
        } else {
            if (size > 0) {
                // On load-more, an empty page leaves the data unchanged and only ends paging.
                mFeedbackAdapter.addData(list);
            }
        }
        // A page shorter than PAGE_SIZE (5) is taken as the last one. For example, 3 items call
        // loadMoreEnd and stop further requests, while 5 items call loadMoreComplete so that
        // scrolling can request the next page. isRefresh is passed so that only the refresh case
        // hides the end footer.
        if (size < PAGE_SIZE) {
            //第一页如果不够一页就不显示没有更多数据布局
            mFeedbackAdapter.loadMoreEnd(isRefresh);
        } else {
            mFeedbackAdapter.loadMoreComplete();
        }
    }
}
