package com.evlalin.user.personal.orelease;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.evlalin.user.R;
import com.evlalin.user.main.MyContext;
import com.evlalin.user.nearby.person.PersonInfoActivity;
import com.evlalin.user.okhttp.ApiServer;
import com.evlalin.user.okhttp.BaseResponse;
import com.evlalin.user.okhttp.RetrofitManager;
import com.evlalin.user.util.HorizontalDividerItemDecoration;
import com.evlalin.user.util.ToastUtil;
import com.evlalin.user.util.dialog.Dialog;
import com.evlalin.user.util.dialog.iDialogConfirmListener;
import com.evlalin.user.util.progress.Progress;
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

/**
 * Paged list of orders queried with status "3". The row button asks whether the order is finished
 * and then confirms it through sureOrder. Refresh and paging behave as in RReviewFragment.
 */
public class RSureFragment extends Fragment {

    /**
     * A page shorter than this ends paging, so it has to match the server's page size. With 3, a
     * page of 0 to 2 items is the last one.
     */
    private static final int PAGE_SIZE = 3;
    private static final String STATUS = "3";
    private SharedPreferences sharedPreferences = MyContext.getInstance().getSharedPreferences();

    private List<OrderEntity.OrderItem> mOrderList = new ArrayList<>();

    /**
     * Refresh always requests page "0", so load-more starts at 1. It is reset to 1 on
     * pull-to-refresh.
     */
    private int mLoadPage = 1;
    private Subscription mLoadMoreSubscription;

    private SwipeRefreshLayout order_swipe_refresh;
    private RecyclerView order_recycle_view;
    private OrderReleaseAdapter mOrderAdapter;
    private FrameLayout order_none;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_order, container, false);
        initView(view);
        processLogic();
        setListener();
        return view;
    }

    private void initView(View view) {

        order_swipe_refresh = (SwipeRefreshLayout) view.findViewById(R.id.order_swipe_refresh);
        order_recycle_view = (RecyclerView) view.findViewById(R.id.order_recycle_view);

        order_recycle_view.setLayoutManager(new LinearLayoutManager(getActivity()));
        order_recycle_view.addItemDecoration(new HorizontalDividerItemDecoration.Builder(getActivity()).color(getResources().getColor(R.color.main_bg_color2)).sizeResId(R.dimen.list_divider_10)
                .marginResId(R.dimen.list_divider_left_margin, R.dimen.list_divider_right_margin).build());

        mOrderAdapter = new OrderReleaseAdapter(mOrderList);
        order_recycle_view.setAdapter(mOrderAdapter);
        order_none = (FrameLayout) view.findViewById(R.id.order_none);

    }

    private void processLogic() {
        onDataRefresh();
    }

    private void setListener() {

        order_swipe_refresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                mLoadPage = 1;
                if (mLoadMoreSubscription != null && !mLoadMoreSubscription.isUnsubscribed()) {
                    mLoadMoreSubscription.unsubscribe();
                    mOrderAdapter.loadMoreComplete();
                }
                // Load-more is disabled during a refresh so no page lands on a list about to be
                // cleared. Both refresh callbacks re-enable it.
                mOrderAdapter.setEnableLoadMore(false);
                onDataRefresh();
            }
        });
        mOrderAdapter.setOnLoadMoreListener(new BaseQuickAdapter.RequestLoadMoreListener() {
            @Override
            public void onLoadMoreRequested() {
                onLoadMore();
            }
        });
        order_recycle_view.addOnItemTouchListener(new OnItemClickListener() {
            @Override
            public void onSimpleItemClick(BaseQuickAdapter adapter, View view, int position) {
                Intent intent = new Intent(getActivity(), OrderDetailActivity.class);
                intent.putExtra("id", mOrderList.get(position).getMo_id());
                startActivity(intent);
            }
        });
        mOrderAdapter.setOnItemChildClickListener(new BaseQuickAdapter.OnItemChildClickListener() {
            @Override
            public void onItemChildClick(BaseQuickAdapter adapter, View view, final int position) {

                switch (view.getId()) {
                    case R.id.item_acceptor_headimg:
                        Intent intent = new Intent(getActivity(), PersonInfoActivity.class);
                        intent.putExtra("id", mOrderList.get(position).getAcc_uid());
                        startActivity(intent);
                        break;
                    case R.id.item_interact_btn:
                        // sureOrder keeps the order tapped here and removes it, not the index.
                        Dialog.showDialog(getActivity(), "订单是否已完成？", null, new iDialogConfirmListener() {
                            @Override
                            public void onClick() {
                                sureOrder(mOrderList.get(position).getMo_id(), position);
                                // Shown after the request starts. The result is delivered on the
                                // main thread, so the dismiss in the callbacks always comes after
                                // this.
                                Progress.showProcessDialog(getActivity());
                            }
                        });
                        break;
                }
            }
        });
    }

    private void onDataRefresh() {

        Map<String, String> map = new HashMap<>();
        map.put("u_id", sharedPreferences.getString("user_id", ""));
        map.put("token", sharedPreferences.getString("user_token", ""));
        map.put("type", "1");
        map.put("status", STATUS);
        map.put("page", "0");

        RetrofitManager.getInstance().createReq(ApiServer.class).queryOrderList(map)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe(new Subscriber<OrderEntity>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {

                        // A failed refresh keeps the current rows and only resets the spinner and
                        // load-more.
                        mOrderAdapter.setEnableLoadMore(true);
                        order_swipe_refresh.setRefreshing(false);
                    }

                    @Override
                    public void onNext(OrderEntity response) {

                        // Old rows remain until the response arrives. Every branch clears them,
                        // and only a non-empty success hides the empty view.
                        if (response.getStatus().equals("success")) {
                            if (response.getData().size() > 0) {
                                mOrderList.clear();
                                showOrderList(true, response.getData());
                                order_none.setVisibility(View.GONE);
                            } else {
                                mOrderList.clear();
                                mOrderAdapter.notifyDataSetChanged();
                                order_none.setVisibility(View.VISIBLE);
                            }
                        } else {
                            mOrderList.clear();
                            mOrderAdapter.notifyDataSetChanged();
                            order_none.setVisibility(View.VISIBLE);
                        }
                        mOrderAdapter.setEnableLoadMore(true);
                        order_swipe_refresh.setRefreshing(false);
                    }
                });
    }

    private void onLoadMore() {

        Map<String, String> map = new HashMap<>();
        map.put("u_id", sharedPreferences.getString("user_id", ""));
        map.put("token", sharedPreferences.getString("user_token", ""));
        map.put("type", "1");
        map.put("status", STATUS);
        map.put("page", "" + mLoadPage);

        mLoadMoreSubscription = RetrofitManager.getInstance().createReq(ApiServer.class).queryOrderList(map)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe(new Subscriber<OrderEntity>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {

                        mOrderAdapter.loadMoreFail();
                    }

                    @Override
                    public void onNext(OrderEntity response) {

                        if (response.getStatus().equals("success")) {

                            // Advanced only on a success status, so a failed page is requested
                            // again with the same number. Example: after refresh, load-more asks
                            // for 1 and moves the counter to 2.
                            mLoadPage++;

                            showOrderList(false, response.getData());
                        } else {
                            mOrderAdapter.loadMoreFail();
                        }
                    }
                });
    }

    /**
     * Confirms one order by its mo_id. The caller's progress dialog is dismissed on success, on
     * server refusal and on error.
     */
    private void sureOrder(String mid, final int position) {

        final OrderEntity.OrderItem item = mOrderList.get(position);

        Map<String, String> map = new HashMap<>();
        map.put("u_id", sharedPreferences.getString("user_id", ""));
        map.put("token", sharedPreferences.getString("user_token", ""));
        map.put("mo_id", mid);

        Log.e("TAG", "mo_id:" + mid);
        RetrofitManager.getInstance().createReq(ApiServer.class).sureOrder(map)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe(new Subscriber<BaseResponse>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {

                        Progress.dismissProcessDialog();
                    }

                    @Override
                    public void onNext(BaseResponse response) {

                        if (response.getStatus().equals("success")) {

                            ToastUtil.show("确认成功");
                            // The row is removed locally instead of reloading, and the empty view
                            // appears once the last row is gone.
                            mOrderList.remove(item);
                            mOrderAdapter.notifyDataSetChanged();
                            if (mOrderList.size() == 0) {
                                order_none.setVisibility(View.VISIBLE);
                            }
                        } else {
                            // On a non-success status the data field is cast to a String code.
                            // Only "403" shows a message; other codes are silent.
                            String code = (String) response.getData();
                            if (code.equals("403")){
                                ToastUtil.show("订单不存在");
                            }
                        }
                        Progress.dismissProcessDialog();
                    }
                });
    }

    private void showOrderList(boolean isRefresh, List<OrderEntity.OrderItem> data) {

        for (int i = 0; i < data.size(); i++) {
            // Every item gets type 2 before the adapter sees it.
            data.get(i).setType(OrderEntity.ORDER_HANDLE);
        }
        mOrderList.addAll(data);
        mOrderAdapter.notifyDataSetChanged();

        // A refresh that returns fewer than PAGE_SIZE items calls loadMoreEnd(true), which hides
        // the footer. A short later page keeps the end-of-list footer visible.
        if (data.size() < PAGE_SIZE) {
            mOrderAdapter.loadMoreEnd(isRefresh);
        } else {
            mOrderAdapter.loadMoreComplete();
        }
    }
}
