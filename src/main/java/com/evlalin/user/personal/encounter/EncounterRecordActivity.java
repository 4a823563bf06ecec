/*
 * Shows the user's encounter records as a paged list with pull-to-refresh, load-more and
 * tap-to-open-profile. processLogic starts the first refresh, which requests page "0" and replaces
 * the list. Scrolling to the end then asks for mLoadPage, which starts at 1 and grows after each
 * successful page. A refresh resets mLoadPage, cancels any running load-more and disables
 * load-more until its own response arrives, so the two requests cannot interleave. Every request
 * sends the user id and token read from the shared preferences obtained through MyContext.
 */
package com.evlalin.user.personal.encounter;

import android.content.Intent;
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
import com.evlalin.user.nearby.person.PersonInfoActivity;
import com.evlalin.user.okhttp.ApiServer;
import com.evlalin.user.okhttp.RetrofitManager;
import com.evlalin.user.util.HorizontalDividerItemDecoration;
import com.evlalin.user.util.progress.Progress;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.listener.OnItemClickListener;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import rx.Subscriber;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * 邂逅记录
 */

public class EncounterRecordActivity extends com.evlalin.user.main.BaseActivity {

    private LinearLayout encounter_back;

    private SwipeRefreshLayout encounter_swipe_refresh;
    private RecyclerView encounter_recycle_view;
    private FrameLayout encounter_none;
    private EncounterRecordAdapter mEncounterAdapter;
    /**
     * Read at construction; the id and token are looked up again on each request, so later logins
     * are picked up.
     */
    private SharedPreferences sharedPreferences = MyContext.getInstance().getSharedPreferences();

    /**
     * A response shorter than this is taken as the last page.
     */
    private static final int PAGE_SIZE = 4; //每页的个数
    /**
     * Next page for load-more; page 0 is always fetched by the refresh, so this restarts at 1.
     */
    private int mLoadPage = 1; //初始页数
    /**
     * Kept so a refresh can cancel a load-more that is still in flight.
     */
    private Subscription mLoadMoreSubscription;


    @Override
    protected void initView(Bundle savedInstanceState) {
        setContentView(R.layout.activity_encounter_record);

        encounter_back = (LinearLayout) findViewById(R.id.encounter_back);

        encounter_swipe_refresh = (SwipeRefreshLayout) findViewById(R.id.encounter_swipe_refresh);
        encounter_recycle_view = (RecyclerView) findViewById(R.id.encounter_recycle_view);
        encounter_recycle_view.setLayoutManager(new LinearLayoutManager(this));
        //分隔条
        encounter_recycle_view.addItemDecoration(new HorizontalDividerItemDecoration.Builder(this)
                .color(getResources().getColor(R.color.main_bg_color))
                .sizeResId(R.dimen.list_divider_10)
                .marginResId(R.dimen.list_divider_left_margin, R.dimen.list_divider_right_margin)
                .build());
        mEncounterAdapter = new EncounterRecordAdapter();
        encounter_recycle_view.setAdapter(mEncounterAdapter);

        encounter_none = (FrameLayout) findViewById(R.id.encounter_none);

    }

    @Override
    protected void processLogic(Bundle savedInstanceState) {
        // The request is asynchronous, so the dialog shown next is dismissed in the refresh
        // callbacks.
        onDataRefresh();
        showProcessDialog();
    }

    @Override
    protected void setListener() {
        encounter_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        encounter_swipe_refresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                mLoadPage = 1;
                // Cancelling alone would leave the adapter's loading footer spinning, so it is
                // also marked complete.
                if (mLoadMoreSubscription != null && !mLoadMoreSubscription.isUnsubscribed()) {
                    mLoadMoreSubscription.unsubscribe();
                    mEncounterAdapter.loadMoreComplete();
                }
                // Load-more stays off until the refresh callback turns it back on, preventing a
                // page-1 request from racing the page-0 reload.
                mEncounterAdapter.setEnableLoadMore(false);
                onDataRefresh();
            }
        });
        mEncounterAdapter.setOnLoadMoreListener(new BaseQuickAdapter.RequestLoadMoreListener() {
            @Override
            public void onLoadMoreRequested() {
                onLoadMore();
            }
        });
        encounter_recycle_view.addOnItemTouchListener(new OnItemClickListener() {
            @Override
            public void onSimpleItemClick(BaseQuickAdapter adapter, View view, int position) {
                // The adapter position indexes straight into its data list to find the tapped
                // user's id.
                String uid = mEncounterAdapter.getData().get(position).getU_id();
                Intent intent = new Intent(EncounterRecordActivity.this, PersonInfoActivity.class);
                intent.putExtra("id", uid);
                startActivity(intent);
            }
        });
    }

    /**
     * Always fetches page 0 and replaces the whole list. Every outcome re-enables load-more and
     * stops both spinners.
     */
    private void onDataRefresh() {
        Map<String, String> map = new HashMap<>();
        map.put("u_id", sharedPreferences.getString("user_id", ""));
        map.put("token", sharedPreferences.getString("user_token", ""));
        map.put("page", "0");

        RetrofitManager.getInstance().createReq(ApiServer.class)
                .encounterRecord(map)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe(new Subscriber<EncounterEntity>() {
                    @Override
                    public void onCompleted() {
                    }

                    // A network error keeps whatever rows were already shown; only a non-success
                    // status or an empty page clears the list.
                    @Override
                    public void onError(Throwable e) {
                        mEncounterAdapter.setEnableLoadMore(true);
                        encounter_swipe_refresh.setRefreshing(false);
                        Progress.dismissProcessDialog();
                    }

                    @Override
                    public void onNext(EncounterEntity response) {
                        if (response.getStatus().equals("success")) {
                            if (response.getData().size() > 0) {
                                showEncounterRecord(true, response.getData());
                                encounter_none.setVisibility(View.GONE);
                            } else {
                                // The list is cleared in place and redrawn so the empty view is
                                // not shown over stale rows.
                                mEncounterAdapter.getData().clear();
                                mEncounterAdapter.notifyDataSetChanged();
                                encounter_none.setVisibility(View.VISIBLE);
                            }
                        } else {
                            mEncounterAdapter.getData().clear();
                            mEncounterAdapter.notifyDataSetChanged();
                            encounter_none.setVisibility(View.VISIBLE);
                        }
                        mEncounterAdapter.setEnableLoadMore(true);
                        encounter_swipe_refresh.setRefreshing(false);
                        Progress.dismissProcessDialog();
                    }
                });
    }

    /**
     * Fetches mLoadPage and appends it. After a refresh of 4 rows this asks for page 1, and
     * success moves mLoadPage to 2.
     */
    private void onLoadMore() {
        Map<String, String> map = new HashMap<>();
        map.put("u_id", sharedPreferences.getString("user_id", ""));
        map.put("token", sharedPreferences.getString("user_token", ""));
        map.put("page", mLoadPage + "");

        mLoadMoreSubscription = RetrofitManager.getInstance().createReq(ApiServer.class)
                .encounterRecord(map)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe(new Subscriber<EncounterEntity>() {
                    @Override
                    public void onCompleted() {
                    }

                    @Override
                    public void onError(Throwable e) {
                        mEncounterAdapter.loadMoreFail();
                    }

                    @Override
                    public void onNext(EncounterEntity response) {
                        if (response.getStatus().equals("success")) {
                            // The page advances on any success, even an empty one; an empty page
                            // then ends loading through showEncounterRecord.
                            mLoadPage++;
                            showEncounterRecord(false, response.getData());
                        } else {
                            mEncounterAdapter.loadMoreFail();
                        }
                    }
                });
    }

    /**
     * A refresh replaces the data while a load-more appends it. A page of fewer than PAGE_SIZE
     * rows ends paging. For example, 3 rows on refresh call loadMoreEnd(true), while 2 rows on a
     * later page call loadMoreEnd(false).
     */
    private void showEncounterRecord(boolean isRefresh, List<EncounterEntity.Encounter> data) {
        int size = data == null ? 0 : data.size();
        if (isRefresh) {
            mEncounterAdapter.setNewData(data);
        } else {
            if (size > 0) {
                mEncounterAdapter.addData(data);
            }
        }
        if (size < PAGE_SIZE) {
            //第一页如果不够一页就不显示没有更多数据布局
            mEncounterAdapter.loadMoreEnd(isRefresh);
        } else {
            mEncounterAdapter.loadMoreComplete();
        }
    }
}
