/*
 * Shows the user's income and expense records in a paged list with pull-to-refresh, load-more and
 * a type filter. onDataRefresh always requests page "0" and replaces the list, while onLoadMore
 * requests page mLoadPage, which starts at 1 and goes up after each successful load, and appends
 * the results. Pull-to-refresh and a filter change both reset mLoadPage to 1 and cancel any
 * load-more still running, so a late page from the old query is not appended. mType is sent as
 * "type": "" for all records, otherwise the position of the chosen filter row.
 */
package com.evlalin.user.personal.wallet;

import android.content.SharedPreferences;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;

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

public class IncomeDetailActivity extends BaseActivity {
    /**
     * A result with fewer items than this is treated as the last page, and load-more stops.
     */
    private static final int PAGE_SIZE = 10;

    private SharedPreferences sharedPreferences = MyContext.getInstance().getSharedPreferences();

    private LinearLayout income_back;
    private LinearLayout income_filter;
    private SwipeRefreshLayout income_swiperefresh;
    private RecyclerView income_recycleview;
    private FrameLayout income_none;

    private IncomeAdapter mIncomeAdapter;
    /**
     * The next page for load-more to request; page 0 is always fetched by refresh, so this starts
     * at 1.
     */
    private int mLoadPage = 1;
    /**
     * Kept so that refresh and filter changes can cancel a load-more still in flight.
     */
    private Subscription mLoadMoreSubscription;
    /**
     * Built anew each time the filter is opened, by initFilterPop.
     */
    private PopupWindow popFilter;
    /**
     * Filter labels, whose array index also serves as the type code sent to the server.
     */
    private String[] mFilters;
    /**
     * An empty string means no type filter.
     */
    private String mType = "";

    @Override
    protected void initView(Bundle savedInstanceState) {
        setContentView(R.layout.activity_income_detail);

        income_back = (LinearLayout) findViewById(R.id.income_back);
        income_filter = (LinearLayout) findViewById(R.id.income_filter);
        income_swiperefresh = (SwipeRefreshLayout) findViewById(R.id.income_swiperefresh);
        income_recycleview = (RecyclerView) findViewById(R.id.income_recycleview);
        income_recycleview.setLayoutManager(new LinearLayoutManager(this));
        income_recycleview.addItemDecoration(new HorizontalDividerItemDecoration.Builder(this)
                .color(getResources().getColor(R.color.grayF4))
                .sizeResId(R.dimen.list_divider_1)
                .marginResId(R.dimen.list_divider_left_margin, R.dimen.list_divider_right_margin)
                .build());
        mIncomeAdapter = new IncomeAdapter();
        income_recycleview.setAdapter(mIncomeAdapter);

        income_none = (FrameLayout) findViewById(R.id.income_none);
    }

    @Override
    protected void processLogic(Bundle savedInstanceState) {
        // Must be loaded before the filter popup can be built, since initFilterPop reads it.
        mFilters = getResources().getStringArray(R.array.income_filter);

        onDataRefresh();

        // Dismissed by onDataRefresh's onNext or onError; since both run on the main thread, they
        // always run after this show.
        showProcessDialog();
    }

    @Override
    protected void setListener() {
        income_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        income_filter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                initFilterPop();
                popFilter.showAsDropDown(income_filter);
            }
        });

        income_swiperefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                mLoadPage = 1;
                // Cancels a pending load-more and marks it complete so the adapter leaves its
                // loading state before the list is replaced.
                if (mLoadMoreSubscription != null && !mLoadMoreSubscription.isUnsubscribed()) {
                    mLoadMoreSubscription.unsubscribe();
                    mIncomeAdapter.loadMoreComplete();
                }
                // Load-more stays off while the refresh runs and is turned back on in both onNext
                // and onError of onDataRefresh.
                mIncomeAdapter.setEnableLoadMore(false);
                onDataRefresh();
            }
        });

        mIncomeAdapter.setOnLoadMoreListener(new BaseQuickAdapter.RequestLoadMoreListener() {
            @Override
            public void onLoadMoreRequested() {
                onLoadMore();
            }
        });
    }

    private void onDataRefresh() {
        Map<String, String> map = new HashMap<>();
        map.put("u_id", sharedPreferences.getString("user_id", ""));
        map.put("token", sharedPreferences.getString("user_token", ""));
        map.put("type", mType);
        // Refresh always asks for the first page, whatever mLoadPage holds.
        map.put("page", "0");

        RetrofitManager.getInstance().createReq(ApiServer.class).queryIncomeDetail(map)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe(new Subscriber<IncomeEntity>() {
                    @Override
                    public void onCompleted() {
                    }

                    @Override
                    public void onError(Throwable e) {
                        mIncomeAdapter.setEnableLoadMore(true);
                        income_swiperefresh.setRefreshing(false);
                        Progress.dismissProcessDialog();
                    }

                    @Override
                    public void onNext(IncomeEntity response) {
                        if(response.getStatus().equals("success")) {
                            // Records go through showIncomeList as a refresh; an empty result or a
                            // non-success status clears the adapter's own list in place and shows
                            // the empty view.
                            if(response.getData().size() > 0) {
                                showIncomeList(true, response.getData());
                                income_none.setVisibility(View.GONE);
                            } else {
                                mIncomeAdapter.getData().clear();
                                mIncomeAdapter.notifyDataSetChanged();
                                income_none.setVisibility(View.VISIBLE);
                            }
                        } else {
                            mIncomeAdapter.getData().clear();
                            mIncomeAdapter.notifyDataSetChanged();
                            income_none.setVisibility(View.VISIBLE);
                        }

                        mIncomeAdapter.setEnableLoadMore(true);
                        income_swiperefresh.setRefreshing(false);
                        Progress.dismissProcessDialog();
                    }
                });
    }

    private void onLoadMore() {
        Map<String, String> map = new HashMap<>();
        map.put("u_id", sharedPreferences.getString("user_id", ""));
        map.put("token", sharedPreferences.getString("user_token", ""));
        map.put("type", mType);
        // For example, after a refresh and two successful load-mores this sends "3".
        map.put("page", mLoadPage + "");

        mLoadMoreSubscription = RetrofitManager.getInstance().createReq(ApiServer.class).queryIncomeDetail(map)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe(new Subscriber<IncomeEntity>() {
                    @Override
                    public void onCompleted() {
                    }

                    @Override
                    public void onError(Throwable e) {
                        // Marks the load-more as failed; mLoadPage is not increased, so the same
                        // page is requested again next time.
                        mIncomeAdapter.loadMoreFail();
                    }

                    @Override
                    public void onNext(IncomeEntity response) {
                        if(response.getStatus().equals("success")) {
                            // Increased only on success, so a failed page is asked for again
                            // rather than skipped.
                            mLoadPage++;
                            showIncomeList(false, response.getData());
                        } else {
                            mIncomeAdapter.loadMoreFail();
                        }
                    }
                });
    }

    /**
     * Replaces the data on refresh and appends on load-more; null counts as zero items. For
     * example, a refresh with 7 items (fewer than 10) calls loadMoreEnd, while a load-more with 10
     * items appends them and calls loadMoreComplete so another page can be requested.
     */
    private void showIncomeList(boolean isRefresh, List<IncomeEntity.IncomeModel> data) {
        int size = data == null ? 0 : data.size();

        if (isRefresh) {
            mIncomeAdapter.setNewData(data);
        } else {
            if(size > 0) {
                mIncomeAdapter.addData(data);
            }
        }
        if (size < PAGE_SIZE) {
            mIncomeAdapter.loadMoreEnd(isRefresh);
        } else {
            mIncomeAdapter.loadMoreComplete();
        }
    }

    /**
     * 初始化类型筛选PopupWindow
     */
    private void initFilterPop() {
        // A new popup and view are created on every open, so the listeners below are attached
        // again each time.
        View view = LayoutInflater.from(this).inflate(R.layout.pop_income_filter, null);
        popFilter = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // A transparent background is set because on older Android versions a PopupWindow closes
        // on an outside touch only when it has a background.
        popFilter.setBackgroundDrawable(new ColorDrawable(0x00000000));
        popFilter.setAnimationStyle(R.anim.down_in);

        ListView pop_filter = (ListView) view.findViewById(R.id.pop_zjmx_filter);
        IncomeFilterAdapter adapter = new IncomeFilterAdapter(this, mFilters);
        pop_filter.setAdapter(adapter);

        popFilter.setFocusable(true);
        popFilter.setOutsideTouchable(true);
        popFilter.update();
        // Dims the activity window while the popup is open; the dismiss listener sets it back to
        // 1.0.
        backgroundAlpha(0.5f);

        pop_filter.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // 筛选列表的点击
                if(mFilters[position].equals("全部")) {
                    mType = "";
                } else {
                    mType = position + "";
                }

                // Same reset as pull-to-refresh, so a load-more for the previous type cannot
                // append its page to the new list.
                mLoadPage = 1;
                if (mLoadMoreSubscription != null && !mLoadMoreSubscription.isUnsubscribed()) {
                    mLoadMoreSubscription.unsubscribe();
                    mIncomeAdapter.loadMoreComplete();
                }
                onDataRefresh();
                IncomeDetailActivity.this.showProcessDialog();
                // Dismissing runs the listener below, which restores full window brightness.
                popFilter.dismiss();
            }
        });

        popFilter.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                backgroundAlpha(1.0f);
            }
        });
    }

    /**
     * 设置背景透明度
     */
    public void backgroundAlpha(float bgAlpha) {
        // Sets alpha on this activity's own window attributes: 0.5f dims the window and 1.0f
        // restores it.
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        lp.alpha = bgAlpha;
        getWindow().setAttributes(lp);
    }
}
