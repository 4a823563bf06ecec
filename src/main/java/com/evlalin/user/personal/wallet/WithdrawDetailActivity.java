/*
 * Shows the user's withdrawal history as a paged list under a header, with pull-to-refresh and
 * load-more. A refresh always requests page 0 and replaces the list. Load-more requests mLoadPage,
 * which starts at 1 and advances only after a successful page, so pages arrive as 0, 1, 2 in
 * order. Both paths pass their rows to showWithdrawDetail, which uses the page size to decide
 * whether paging continues. Because they share the adapter, a refresh cancels an unfinished
 * load-more and keeps load-more off until its own reply or error arrives.
 */
package com.evlalin.user.personal.wallet;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.evlalin.user.R;
import com.evlalin.user.main.BaseActivity;
import com.evlalin.user.main.MyContext;
import com.evlalin.user.okhttp.ApiServer;
import com.evlalin.user.okhttp.RetrofitManager;
import com.evlalin.user.util.HorizontalDividerItemDecoration;
import com.evlalin.user.util.progress.Progress;
import com.chad.library.adapter.base.BaseQuickAdapter;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import rx.Subscriber;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class WithdrawDetailActivity extends BaseActivity {
    private LinearLayout withdraw_back;
    private SwipeRefreshLayout withdraw_swiperefresh;
    private RecyclerView withdraw_recycleview;
    private WithdrawAdapter mWithdrawAdapter;
    private SharedPreferences sharedPreferences = MyContext.getInstance().getSharedPreferences();
    /**
     * A reply with fewer than this many rows is treated as the last page.
     */
    private static final int PAGE_SIZE = 10;
    /**
     * Index of the next page for load-more; page 0 always comes from a refresh.
     */
    private int mLoadPage = 1;//加载的页数
    /**
     * Kept so that a pull-to-refresh can cancel a load-more still in flight.
     */
    private Subscription mLoadMoreSubscription;

    @Override
    protected void initView(Bundle savedInstanceState) {
        setContentView(R.layout.activity_withdraw_detail);
        withdraw_back = findViewById(R.id.withdraw_back);
        withdraw_swiperefresh = findViewById(R.id.withdraw_swiperefresh);
        withdraw_recycleview = findViewById(R.id.withdraw_recycleview);
        //提现记录
        withdraw_recycleview.setLayoutManager(new LinearLayoutManager(this));
        withdraw_recycleview.addItemDecoration(new HorizontalDividerItemDecoration.Builder(this)
                .color(getResources().getColor(R.color.grayE2))
                .sizeResId(R.dimen.list_divider_1)
                .marginResId(R.dimen.list_divider_left_margin, R.dimen.list_divider_right_margin)
                .build());
        mWithdrawAdapter = new WithdrawAdapter();
        //增加头部
        mWithdrawAdapter.addHeaderView(getHeaderView());
        withdraw_recycleview.setAdapter(mWithdrawAdapter);
    }

    @Override
    protected void processLogic(Bundle savedInstanceState) {
        //数据请求
        onDataRefresh();
        // The first load uses the refresh path; its callbacks close this dialog through
        // Progress.dismissProcessDialog.
        showProcessDialog();
    }

    @Override
    protected void setListener() {
        //退出
        withdraw_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        withdraw_swiperefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Paging restarts after page 0, which the refresh below fetches.
                mLoadPage = 1;
                if (mLoadMoreSubscription != null && !mLoadMoreSubscription.isUnsubscribed()) {
                    mLoadMoreSubscription.unsubscribe();
                    // Cancelling the load-more leaves the adapter in its loading state, so it is
                    // explicitly marked complete.
                    mWithdrawAdapter.loadMoreComplete();
                }
                // Load-more stays off until the refresh reply or error turns it back on, so no
                // page is requested against a list about to be replaced.
                mWithdrawAdapter.setEnableLoadMore(false);
                onDataRefresh();
            }
        });
        //加载更多
        mWithdrawAdapter.setOnLoadMoreListener(new BaseQuickAdapter.RequestLoadMoreListener() {
            @Override
            public void onLoadMoreRequested() {
                onLoadMore();
            }
        });
    }

    private View getHeaderView() {
        View headerView = getLayoutInflater().inflate(R.layout.header_withdraw_detail, (ViewGroup) withdraw_recycleview.getParent(), false);

        return headerView;
    }

    private void onDataRefresh() {
        Map<String, String> map = new HashMap<>();
        map.put("u_id", sharedPreferences.getString("user_id", ""));
        map.put("token", sharedPreferences.getString("user_token", ""));
        map.put("page", "" + 0);
        RetrofitManager.getInstance().createReq(ApiServer.class)
                .queryWithdrawDetail(map)
                .subscribeOn(Schedulers.io())//请求在新的线程中执行
                .observeOn(AndroidSchedulers.mainThread())//请求完成后在主线程更显UI
                .subscribeOn(Schedulers.io())//请求在新的线程中执行
                .subscribe(new Subscriber<WithdrawEntity>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        // On error the old list stays; only the spinner, dialog and load-more
                        // state are reset.
                        mWithdrawAdapter.setEnableLoadMore(true);
                        withdraw_swiperefresh.setRefreshing(false);
                        Progress.dismissProcessDialog();
                    }

                    @Override
                    public void onNext(WithdrawEntity response) {
                        // A non-success status also leaves the current list in place.
                        if (response.getStatus().equals("success")) {
                            showWithdrawDetail(true, response.getData());
                        }
                        mWithdrawAdapter.setEnableLoadMore(true);
                        withdraw_swiperefresh.setRefreshing(false);
                        Progress.dismissProcessDialog();
                    }
                });
    }

    private void onLoadMore() {
        Map<String, String> map = new HashMap<>();
        map.put("u_id", sharedPreferences.getString("user_id", ""));
        map.put("token", sharedPreferences.getString("user_token", ""));
        map.put("page", "" + mLoadPage);
        mLoadMoreSubscription = RetrofitManager.getInstance().createReq(ApiServer.class)
                .queryWithdrawDetail(map)
                .subscribeOn(Schedulers.io())//请求在新的线程中执行
                .observeOn(AndroidSchedulers.mainThread())//请求完成后在主线程更显UI
                .subscribeOn(Schedulers.io())//请求在新的线程中执行
                .subscribe(new Subscriber<WithdrawEntity>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        // mLoadPage is not advanced on failure, so the next attempt requests the
                        // same page again.
                        mWithdrawAdapter.loadMoreFail();
                    }

                    @Override
                    public void onNext(WithdrawEntity response) {
                        if (response.getStatus().equals("success")) {
                            // The page counter moves only on success, before the rows are
                            // appended.
                            mLoadPage++;
                            showWithdrawDetail(false, response.getData());
                        } else {
                            mWithdrawAdapter.loadMoreFail();
                        }
                    }
                });
    }

    /**
     * A refresh replaces the data; load-more appends only non-empty pages. For example, a refresh
     * returning 10 rows calls loadMoreComplete, and the next page returning 4 rows is appended and
     * ends paging with loadMoreEnd(false). A refresh returning 3 rows calls loadMoreEnd(true).
     * Null data counts as size 0.
     */
    private void showWithdrawDetail(boolean isRefresh, List<WithdrawEntity.WithdrawModel> data) {
        int size = data == null ? 0 : data.size();
        if (isRefresh) {
            mWithdrawAdapter.setNewData(data);
        } else {
            if (size > 0) {
                mWithdrawAdapter.addData(data);
            }
        }
        if (size < PAGE_SIZE) {
            mWithdrawAdapter.loadMoreEnd(isRefresh);
        } else {
            mWithdrawAdapter.loadMoreComplete();
        }
    }
}
