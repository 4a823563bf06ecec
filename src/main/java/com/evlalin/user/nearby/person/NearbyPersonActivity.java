/*
 * Shows a paged list of nearby people around the stored latitude and longitude, filtered by sex,
 * age range and a time value, and opens a person's details on tap. The first request is sent with
 * num "0" once the coordinates are read; pull-to-refresh and a filter result repeat that request.
 * Scrolling to the end asks for page mLoadPage and advances it on success. Both kinds of request
 * share the same filter fields, and their results pass through showNearbyList, which decides
 * whether more pages may follow. Tapping a row checks the stored login flag first and opens the
 * login screen when it is not set.
 */
package com.evlalin.user.nearby.person;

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
import com.evlalin.user.login.LoginActivity;
import com.evlalin.user.main.BaseActivity;
import com.evlalin.user.main.MyContext;
import com.evlalin.user.okhttp.ApiServer;
import com.evlalin.user.okhttp.RetrofitManager;
import com.evlalin.user.util.HorizontalDividerItemDecoration;
import com.evlalin.user.util.Validator;
import com.evlalin.user.util.progress.Progress;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.listener.OnItemClickListener;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class NearbyPersonActivity extends BaseActivity {

    /**
     * A page shorter than this is taken as the last one; for example a response of 3 people ends
     * load-more, while 5 keeps it enabled.
     */
    private static final int PAGE_SIZE = 5;
    /**
     * Request code matched in onActivityResult to pick out the filter screen's reply.
     */
    private static final int REQ_FILTER = 0;
    private LinearLayout nearby_back, nearby_filter;
    private SwipeRefreshLayout nearby_swiperefresh;
    private RecyclerView nearby_recycleview;
    private FrameLayout nearby_none;
    /**
     * Supplies the coordinates, user id, token and login flag that are read throughout this
     * activity.
     */
    private SharedPreferences sharedPreferences = MyContext.getInstance().getSharedPreferences();
    private NearbyPersonAdapter mNearbyAdapter;
    /**
     * Empty until processLogic reads them; requests start from there only when both are non-empty.
     */
    private String mLongitude = "", mLatitude = "";
    /**
     * Next page number sent as num by onLoadMore; reset to 1 on refresh and after filtering, and
     * increased only after a successful load-more.
     */
    private int mLoadPage = 1;
    private String mFilterSex = "";
    /**
     * Lower and upper age bounds sent as u_age_front and u_age_back; the filter screen receives
     * and returns them.
     */
    private int mFilterAge1 = 1, mFilterAge2 = 99;
    /**
     * Initial time filter value, sent unchanged until the filter screen returns another.
     */
    private String mFilterTime = "3";

    @Override
    protected void initView(Bundle savedInstanceState) {
        setContentView(R.layout.activity_nearby_person);
        nearby_back = (LinearLayout) findViewById(R.id.nearby_back);
        nearby_filter = (LinearLayout) findViewById(R.id.nearby_filter);
        nearby_swiperefresh = (SwipeRefreshLayout) findViewById(R.id.nearby_swiperefresh);
        nearby_recycleview = (RecyclerView) findViewById(R.id.nearby_recycleview);
        nearby_recycleview.setLayoutManager(new LinearLayoutManager(this));
        nearby_recycleview.addItemDecoration(new HorizontalDividerItemDecoration.Builder(this)
                .color(getResources().getColor(R.color.main_bg_color2))
                .sizeResId(R.dimen.list_divider_10)
                .marginResId(R.dimen.list_divider_left_margin, R.dimen.list_divider_right_margin)
                .build());
        // Starts with no rows; rows arrive through showNearbyList or are cleared by the refresh
        // callbacks.
        mNearbyAdapter = new NearbyPersonAdapter();
        nearby_recycleview.setAdapter(mNearbyAdapter);
        nearby_none = (FrameLayout) findViewById(R.id.nearby_none);
    }

    @Override
    protected void processLogic(Bundle savedInstanceState) {
        mLatitude = sharedPreferences.getString("lat", "");
        mLongitude = sharedPreferences.getString("lng", "");
        // Without both stored coordinates no request is made and nothing is loaded.
        if (!Validator.isStringNULL(mLatitude) && !Validator.isStringNULL(mLongitude)) {
            // The reply is delivered on the main thread, so it is handled only after this method
            // returns, when the dialog below is already showing and can be dismissed.
            onDataRefresh();
            showProcessDialog();
        }
    }

    @Override
    protected void setListener() {
        nearby_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        nearby_filter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The current filter values go along so the filter screen can start from them; its
                // reply comes back in onActivityResult.
                Intent intent = new Intent(NearbyPersonActivity.this, NearbyFilterActivity.class);
                intent.putExtra("sex", mFilterSex);
                intent.putExtra("time", mFilterTime);
                intent.putExtra("age1", mFilterAge1);
                intent.putExtra("age2", mFilterAge2);
                startActivityForResult(intent, REQ_FILTER);
            }
        });
        nearby_swiperefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Load-more is switched off while the first page reloads so a page request cannot
                // overlap it; both refresh callbacks switch it back on.
                mLoadPage = 1;
                mNearbyAdapter.setEnableLoadMore(false);
                onDataRefresh();
            }
        });
        mNearbyAdapter.setOnLoadMoreListener(new BaseQuickAdapter.RequestLoadMoreListener() {
            @Override
            public void onLoadMoreRequested() {
                onLoadMore();
            }
        });
        nearby_recycleview.addOnItemTouchListener(new OnItemClickListener() {
            @Override
            public void onSimpleItemClick(BaseQuickAdapter adapter, View view, int position) {
                // Only the exact stored value "logined" counts as logged in; a missing key reads
                // as empty and leads to the login screen.
                if (sharedPreferences.getString("is_login", "").equals("logined")) {
                    List<NearbyPerson.PersonMode> lists = adapter.getData();
                    Intent intent = new Intent(NearbyPersonActivity.this, PersonInfoActivity.class);
                    // position indexes the adapter's data list, so the id comes from the tapped
                    // row.
                    intent.putExtra("id", lists.get(position).getU_id());
                    startActivity(intent);
                } else {
                    toLogin();
                }

            }
        });
    }

    /**
     * Requests the first page with num "0" using the current filter and coordinates, then either
     * replaces the list or clears it and shows the empty view.
     */
    private void onDataRefresh() {
        Map<String, String> map = new HashMap<>();
        map.put("u_id", sharedPreferences.getString("user_id", ""));
        map.put("token", sharedPreferences.getString("user_token", ""));
        map.put("u_longitude", mLongitude);
        map.put("u_latitude", mLatitude);
        map.put("u_sex", mFilterSex);
        map.put("u_age_front", mFilterAge1 + "");
        map.put("u_age_back", mFilterAge2 + "");
        map.put("time", mFilterTime);
        map.put("num", "0");
        map.put("type", "2");
        RetrofitManager.getInstance().createReq(ApiServer.class)
                .showNearbyList(map)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe(new Subscriber<NearbyPerson>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        mNearbyAdapter.setEnableLoadMore(true);
                        nearby_swiperefresh.setRefreshing(false);
                        Progress.dismissProcessDialog();
                    }

                    @Override
                    public void onNext(NearbyPerson response) {
                        // A non-success status is handled like an empty result: the list is
                        // cleared and the empty view is shown.
                        if (response.getStatus().equals("success")) {
                            if (response.getData().size() > 0) {
                                showNearbyList(true, response.getData());
                                nearby_none.setVisibility(View.GONE);
                            } else {
                                mNearbyAdapter.getData().clear();
                                mNearbyAdapter.notifyDataSetChanged();
                                nearby_none.setVisibility(View.VISIBLE);
                            }
                        } else {
                            mNearbyAdapter.getData().clear();
                            mNearbyAdapter.notifyDataSetChanged();
                            nearby_none.setVisibility(View.VISIBLE);
                        }
                        // These run for every delivered response, so the spinner, dialog and
                        // load-more state are reset whichever branch ran; onError does the same.
                        mNearbyAdapter.setEnableLoadMore(true);
                        nearby_swiperefresh.setRefreshing(false);
                        Progress.dismissProcessDialog();
                    }
                });
    }

    /**
     * Sends the same request as onDataRefresh except that num carries mLoadPage; for example,
     * after a refresh the first scroll sends num 1, and success moves mLoadPage to 2.
     */
    private void onLoadMore() {
        Map<String, String> map = new HashMap<>();
        map.put("u_id", sharedPreferences.getString("user_id", ""));
        map.put("token", sharedPreferences.getString("user_token", ""));
        map.put("u_longitude", mLongitude);
        map.put("u_latitude", mLatitude);
        map.put("u_sex", mFilterSex);
        map.put("u_age_front", mFilterAge1 + "");
        map.put("u_age_back", mFilterAge2 + "");
        map.put("time", mFilterTime);
        map.put("num", mLoadPage + "");
        map.put("type", "2");
        RetrofitManager.getInstance().createReq(ApiServer.class)
                .showNearbyList(map)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe(new Subscriber<NearbyPerson>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        // mLoadPage is not advanced on failure, so a retry asks for the same page
                        // again.
                        mNearbyAdapter.loadMoreFail();
                    }

                    @Override
                    public void onNext(NearbyPerson nearbyPerson) {
                        if (nearbyPerson.getStatus().equals("success")) {
                            mLoadPage++;
                            showNearbyList(false, nearbyPerson.getData());
                        } else {
                            mNearbyAdapter.loadMoreFail();
                        }
                    }
                });
    }

    /**
     * A refresh replaces the adapter data, a load-more appends only non-empty data, and the size
     * compared with PAGE_SIZE decides whether paging ends.
     */
    private void showNearbyList(boolean isRefresh, List<NearbyPerson.PersonMode> data) {
        // A null list counts as zero items, which ends paging.
        int size = (data == null ? 0 : data.size());
        if (isRefresh) {
            mNearbyAdapter.setNewData(data);
        } else if (size > 0) {
            mNearbyAdapter.addData(data);
        }
        if (size < PAGE_SIZE) {
            // isRefresh is passed through, so the end is signalled with true only when the short
            // page was the first one.
            mNearbyAdapter.loadMoreEnd(isRefresh);
        } else {
            mNearbyAdapter.loadMoreComplete();
        }
    }

    private void toLogin() {
        Intent intent = new Intent(this, LoginActivity.class);
        // An empty source extra is passed to the login screen.
        intent.putExtra("source", "");
        startActivity(intent);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a confirmed reply to the filter request changes the filters; a cancelled filter
        // screen leaves them and the list as they were.
        if (resultCode == RESULT_OK && requestCode == REQ_FILTER) {
            mFilterSex = data.getStringExtra("sex");
            mFilterTime = data.getStringExtra("time");
            // When the reply lacks these extras, the bounds fall back to 12 and 40 rather than to
            // the initial field values of 1 and 99.
            mFilterAge1 = data.getIntExtra("age1", 12);
            mFilterAge2 = data.getIntExtra("age2", 40);
            // a new filter starts paging from the beginning
            mLoadPage = 1;
            onDataRefresh();
        }
    }
}
