/*
 * Shows the current user's red packet records in a paged list, and a bottom popup switches the
 * list between received and sent. initView builds the list with a header view, and setListener
 * connects the back button, the popup, pull-to-refresh, load-more and row clicks. Every load uses
 * the same rpRecord request. onDataRefresh fetches page "0", replaces mRPList and fills the header
 * from the response's host block, while onLoadMore fetches page mLoadPage and appends to the list.
 * Both requests read mType and mLoadPage, and a refresh cancels any load-more still in flight.
 */
package com.evlalin.user.nearby.redpacket;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.evlalin.user.R;
import com.evlalin.user.main.BaseActivity;
import com.evlalin.user.main.MyContext;
import com.evlalin.user.okhttp.ApiServer;
import com.evlalin.user.okhttp.RetrofitManager;
import com.evlalin.user.util.HorizontalDividerItemDecoration;
import com.evlalin.user.util.Validator;
import com.evlalin.user.util.view.RoundImageView;
import com.bumptech.glide.Glide;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.listener.OnItemClickListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import rx.Subscriber;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class RPRecordActivity extends BaseActivity {
    /**
     * Supplies the user_id and user_token sent with every request; a missing key is sent as an
     * empty string.
     */
    private SharedPreferences sharedPreferences = MyContext.getInstance().getSharedPreferences();

    private SwipeRefreshLayout rp_swipe_refresh;
    private RecyclerView rp_recycle_view;

    private LinearLayout rp_back;
    private TextView rp_title;
    private FrameLayout rp_more;
    private PopupWindow popMore;

    private RoundImageView rp_portrait;
    private TextView rp_name, rp_type1, rp_type2;
    private TextView rp_cost, rp_num;

    private RPRecordAdapter mRPAdapter;
    private List<RPRecordEntity.Record.RecordList> mRPList = new ArrayList<>();
    /**
     * A page with fewer rows than this is treated as the last one; see showRPList.
     */
    private static final int PAGE_SIZE = 5;
    /**
     * Page number for the next load-more. Each refresh resets it to 1, and only a successful
     * load-more advances it. After a refresh, which fetches page "0", the first load-more asks for
     * page 1 and the next for page 2.
     */
    private int mLoadPage = 1;
    private String mType = "1"; // 1:rp_receive 2:rp_send
    /**
     * Kept so that onDataRefresh can cancel a load-more that is still running; refresh
     * subscriptions are not stored.
     */
    private Subscription mLoadMoreSubscription;

    @Override
    protected void initView(Bundle savedInstanceState) {
        setContentView(R.layout.activity_rp_record);
        rp_back = (LinearLayout) findViewById(R.id.rp_back);
        rp_title = (TextView) findViewById(R.id.rp_title);
        rp_more = (FrameLayout) findViewById(R.id.rp_more);
        rp_swipe_refresh = (SwipeRefreshLayout) findViewById(R.id.rp_swipe_refresh);
        rp_recycle_view = (RecyclerView) findViewById(R.id.rp_recycle_view);

        rp_recycle_view.setLayoutManager(new LinearLayoutManager(this));
        rp_recycle_view.addItemDecoration(new HorizontalDividerItemDecoration.Builder(this)
                .color(getResources().getColor(R.color.main_bg_color))
                .sizeResId(R.dimen.list_divider_1)
                .marginResId(R.dimen.list_divider_10, R.dimen.list_divider_right_margin)
                .build());
        // The adapter is built over mRPList itself, so every change to that list must be followed
        // by a notify call, as showRPList does.
        mRPAdapter = new RPRecordAdapter(mRPList);
        // Must come after rp_recycle_view is found, because getHeaderView inflates against its
        // parent. It must also come before showRPType or setHeaderInfo, which write into the
        // header's views.
        mRPAdapter.addHeaderView(getHeaderView());
        rp_recycle_view.setAdapter(mRPAdapter);
    }

    @Override
    protected void processLogic(Bundle savedInstanceState) {
        //需要写在getWindow().setStatusBarColor()前面
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(getResources().getColor(R.color.rp_list_color));
        }

        // Sets the labels for the current mType and starts the first refresh. The request's
        // callbacks are delivered through AndroidSchedulers.mainThread(), and they dismiss the
        // dialog shown on the next line.
        showRPType();
        showProcessDialog();
    }

    @Override
    protected void setListener() {
        rp_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        rp_more.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A new popup is built on every tap, and building it also dims the window until
                // the popup is dismissed.
                initMorePop();
                popMore.showAtLocation(v, Gravity.BOTTOM, 0, 0);
            }
        });
        rp_swipe_refresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                mLoadPage = 1;
                //reset rp
                mRPAdapter.setEnableLoadMore(false);
                onDataRefresh();
            }
        });
        mRPAdapter.setOnLoadMoreListener(new BaseQuickAdapter.RequestLoadMoreListener() {
            @Override
            public void onLoadMoreRequested() {
                onLoadMore();
            }
        });
        rp_recycle_view.addOnItemTouchListener(new OnItemClickListener() {
            @Override
            public void onSimpleItemClick(BaseQuickAdapter adapter, View view, int position) {
                //click 跳转
                Intent intent = new Intent();
                intent.setClass(RPRecordActivity.this, RPDetailActivity.class);
                intent.putExtra("id", mRPList.get(position).getMo_id());
                // RPDetailActivity receives the record's mo_id and this source tag as intent
                // extras.
                intent.putExtra("source", "record");
                startActivity(intent);
            }
        });
    }

    private View getHeaderView() {
        // Inflated with the list's parent for layout params but not attached, because the adapter
        // adds it as a header.
        View headerView = getLayoutInflater().inflate(R.layout.header_rp_record, (ViewGroup) rp_recycle_view.getParent(), false);
        rp_portrait = (RoundImageView) headerView.findViewById(R.id.rp_portrait);
        rp_name = (TextView) headerView.findViewById(R.id.rp_nickname);
        rp_type1 = (TextView) headerView.findViewById(R.id.rp_type1);
        rp_type2 = (TextView) headerView.findViewById(R.id.rp_type2);
        rp_cost = (TextView) headerView.findViewById(R.id.rp_cost);
        rp_num = (TextView) headerView.findViewById(R.id.rp_num);
        return headerView;
    }

    private void showRPType() {
        // Only "1" and "2" change the labels; any other mType leaves the previous texts.
        if (mType.equals("1")) {
            rp_title.setText("收到的红包");
            rp_type1.setText("共收到");
            rp_type2.setText("收到红包");
        } else if (mType.equals("2")) {
            rp_title.setText("发出的红包");
            rp_type1.setText("共发出");
            rp_type2.setText("发出红包");
        }
        // Changing type always restarts paging from the first page.
        mLoadPage = 1;
        onDataRefresh();
    }

    private void onDataRefresh() {
        // A load-more still in flight could append a page of old data after the list is cleared,
        // so it is cancelled and loadMoreFail resets the footer.
        if (mLoadMoreSubscription != null && !mLoadMoreSubscription.isUnsubscribed()) {
            mLoadMoreSubscription.unsubscribe();
            mRPAdapter.loadMoreFail();
        }
        Map<String, String> map = new HashMap<>();
        map.put("u_id", sharedPreferences.getString("user_id", ""));
        map.put("token", sharedPreferences.getString("user_token", ""));
        map.put("type", mType);
        // The refresh always requests page "0", whatever mLoadPage holds.
        map.put("page", "0");
        RetrofitManager.getInstance().createReq(ApiServer.class).rpRecord(map).
                subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribeOn(Schedulers.io())
                .subscribe(new Subscriber<RPRecordEntity>() {
                    @Override
                    public void onCompleted() {
                    }

                    @Override
                    public void onError(Throwable e) {
                        // On a request error the list and header keep their old contents; only the
                        // loading state is cleared.
                        mRPAdapter.setEnableLoadMore(true);
                        rp_swipe_refresh.setRefreshing(false);
                        dismissProcessDialog();
                    }

                    @Override
                    public void onNext(RPRecordEntity response) {
                        // If status is not "success", the old rows and header stay, but the
                        // loading state is still cleared below.
                        if (response.getStatus().equals("success")) {
                            setHeaderInfo(response.getData().getHost());
                            // The list is cleared only after a successful response, so a failed
                            // refresh never empties it.
                            mRPList.clear();
                            showRPList(true, response.getData().getList());
                        }
                        mRPAdapter.setEnableLoadMore(true);
                        rp_swipe_refresh.setRefreshing(false);
                        dismissProcessDialog();
                    }
                });
    }

    private void onLoadMore() {
        Map<String, String> map = new HashMap<>();
        map.put("u_id", sharedPreferences.getString("user_id", ""));
        map.put("token", sharedPreferences.getString("user_token", ""));
        map.put("type", mType);
        // Example: right after a refresh mLoadPage is 1, so this sends "1", and on success
        // mLoadPage becomes 2.
        map.put("page", mLoadPage + "");
        mLoadMoreSubscription = RetrofitManager.getInstance().createReq(ApiServer.class).rpRecord(map).
                subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribeOn(Schedulers.io())
                .subscribe(new Subscriber<RPRecordEntity>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        // Marks the load-more footer as failed. mLoadPage is not advanced, so the
                        // next attempt requests the same page.
                        mRPAdapter.loadMoreFail();
                    }

                    @Override
                    public void onNext(RPRecordEntity response) {
                        if (response.getStatus().equals("success")) {
                            mLoadPage++;
                            showRPList(false, response.getData().getList());
                        } else {
                            mRPAdapter.loadMoreFail();
                        }
                    }
                });
    }

    private void initMorePop() {
        View view_pop = LayoutInflater.from(this).inflate(R.layout.pop_rp_record, null);
        popMore = new PopupWindow(view_pop, WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
        // The transparent background, together with the focusable and outside-touchable flags
        // below, lets a tap outside the popup dismiss it.
        popMore.setBackgroundDrawable(new ColorDrawable(0));
        TextView pop_rp_receive = (TextView) view_pop.findViewById(R.id.pop_rp_receive);
        TextView pop_rp_send = (TextView) view_pop.findViewById(R.id.pop_rp_send);
        LinearLayout pop_cancel = (LinearLayout) view_pop.findViewById(R.id.pop_cancel);
        popMore.setFocusable(true);
        popMore.setOutsideTouchable(true);
        popMore.update();
        // Dims the activity window. The dismiss listener at the end restores full alpha, so every
        // way of closing the popup undoes the dim.
        backgroundAlpha(0.5f);
        pop_rp_receive.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // mType is set before showRPType so that both the labels and the refresh request
                // use the new type.
                mType = "1";
                showRPType();
                popMore.dismiss();
            }
        });
        pop_rp_send.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mType = "2";
                showRPType();
                popMore.dismiss();
            }
        });
        pop_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popMore.dismiss();
            }
        });
        popMore.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                backgroundAlpha(1.0f);
            }
        });
    }

    private void setHeaderInfo(RPRecordEntity.Record.Header data) {
        // A response without a host block leaves the header as it was.
        if (data != null) {
            // The avatar is loaded only when Validator.isStringNULL returns false for the URL;
            // otherwise the previous image stays.
            if (!Validator.isStringNULL(data.getHost_headimg())) {
                Glide.with(this).load(data.getHost_headimg()).into(rp_portrait);
            }
            rp_name.setText(data.getHost_name());
            rp_cost.setText(data.getTotal_money() + "元");
            // total_num is a String, so setText shows it as text and does not treat it as a
            // resource id.
            rp_num.setText(data.getTotal_num());
        }
    }

    private void showRPList(boolean isRefresh, List<RPRecordEntity.Record.RecordList> data) {
        // Each row is tagged from mType so the adapter picks the matching layout: "1" gives
        // RP_RECEIVE (2) and "2" gives RP_SEND (1).
        for (int i = 0; i < data.size(); i++) {
            if (mType.equals("1")) {
                data.get(i).setType(RPRecordEntity.RP_RECEIVE);
            } else if (mType.equals("2")) {
                data.get(i).setType(RPRecordEntity.RP_SEND);
            }
        }
        mRPList.addAll(data);
        mRPAdapter.notifyDataSetChanged();
        //load more
        if (data.size() < PAGE_SIZE) {
            // With PAGE_SIZE 5, a page of 3 rows ends paging through loadMoreEnd, whose argument
            // hides the end footer when the short page came from a refresh. A full page of 5 calls
            // loadMoreComplete, so more can still be requested.
            mRPAdapter.loadMoreEnd(isRefresh);
        } else {
            mRPAdapter.loadMoreComplete();
        }
    }

    /**
     * Changes the alpha of the whole activity window: 0.5 dims it behind the popup and 1.0
     * restores it.
     */
    public void backgroundAlpha(float bgAlpha) {
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        lp.alpha = bgAlpha;
        getWindow().setAttributes(lp);
    }
}
