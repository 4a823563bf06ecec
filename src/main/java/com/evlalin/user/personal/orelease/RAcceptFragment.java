/*
 * Lists the user's orders for the first status tab. It loads page 0 on creation and on
 * pull-to-refresh, and loads further pages as the list scrolls to its end. Refresh replaces the
 * item list and shows an empty placeholder when nothing comes back, while load-more appends and
 * advances a page counter only on success. Tapping a row opens the order detail; the cancel button
 * asks for confirmation, sends a cancel request and removes the order locally when the server
 * reports success. Network callbacks are observed on the main thread, so list changes and adapter
 * updates happen there.
 */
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
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.evlalin.user.R;
import com.evlalin.user.main.MyContext;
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
 * 待接取
 */

public class RAcceptFragment extends Fragment {

    private SwipeRefreshLayout order_swipe_refresh;
    private RecyclerView order_recycle_view;
    private FrameLayout order_none;
    private ImageView order_img_none;
    /**
     * The stored user id and token are sent with every request; a missing value is sent as an
     * empty string.
     */
    private SharedPreferences sharedPreferences = MyContext.getInstance().getSharedPreferences();

    private OrderReleaseAdapter mOrderAdapter;
    private List<OrderEntity.OrderItem> mOrderList = new ArrayList<>();
    /**
     * Status filter sent with every list request from this tab.
     */
    private static final String STATUS = "1";
    /**
     * A page with fewer items than this is taken as the last one: a page of 3 ends loading, while
     * a full page of 5 allows another request.
     */
    private static final int PAGE_SIZE = 5;
    /**
     * Next page to request on load-more. Refresh fetches page 0 and resets this to 1, so the first
     * load-more asks for page 1 and, on success, moves the counter to 2.
     */
    private int mLoadPage = 1;
    /**
     * Kept so a refresh can cancel an in-flight load-more before that page is appended to the
     * refreshed list.
     */
    private Subscription mLoadMoreSubscription;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_order, container, false);
        // The list is requested as soon as the view is built, so initView must run first to create
        // the adapter and views that the callbacks update.
        initView(view);
        processLogic();
        setListener();
        return view;
    }

    private void initView(View view) {
        order_swipe_refresh = (SwipeRefreshLayout) view.findViewById(R.id.order_swipe_refresh);
        order_recycle_view = (RecyclerView) view.findViewById(R.id.order_recycle_view);
        order_recycle_view.setLayoutManager(new LinearLayoutManager(getActivity()));

        // 分割线
        order_recycle_view.addItemDecoration(new HorizontalDividerItemDecoration.Builder(getActivity())
                .color(getResources().getColor(R.color.main_bg_color2))
                .sizeResId(R.dimen.list_divider_10)
                .marginResId(R.dimen.list_divider_left_margin,R.dimen.list_divider_right_margin)
                .build());

        // The adapter is built over mOrderList; every later change goes through that list and is
        // followed by notifyDataSetChanged.
        mOrderAdapter = new OrderReleaseAdapter(mOrderList);
        order_recycle_view.setAdapter(mOrderAdapter);

        order_none = (FrameLayout) view.findViewById(R.id.order_none);
        order_img_none = (ImageView) view.findViewById(R.id.order_img_none);
    }

    private void processLogic() {
        onDataRefresh();
    }

    private void setListener() {
        order_swipe_refresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                mLoadPage = 1;
                // An unfinished load-more is cancelled and its footer reset; otherwise its page
                // could arrive after the refresh and be appended to the new rows.
                if (mLoadMoreSubscription != null && !mLoadMoreSubscription.isUnsubscribed()) {
                    mLoadMoreSubscription.unsubscribe();
                    mOrderAdapter.loadMoreComplete();
                }
                // Load-more stays disabled until the refresh callback re-enables it on success or
                // on error, so no new load-more starts while the refresh runs.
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
                intent.putExtra("id",mOrderList.get(position).getMo_id());
                startActivity(intent);
            }
        });

        mOrderAdapter.setOnItemChildClickListener(new BaseQuickAdapter.OnItemChildClickListener() {


            @Override
            public void onItemChildClick(BaseQuickAdapter adapter, View view, final int position) {
                switch (view.getId()) {
                    case R.id.item_cancel_btn: {
                        Dialog.showDialog(getActivity(), "确定取消该则订单吗？",null, new iDialogConfirmListener() {
                            @Override
                            public void onClick() {
                                // The progress dialog is shown after the request starts, but the
                                // reply is delivered on the main thread and so cannot dismiss the
                                // dialog before this handler returns.
                                cancelOrder(mOrderList.get(position).getMo_id(), position);
                                Progress.showProcessDialog(getActivity());
                            }
                        });
                        break;
                    }
                    default:
                        break;
                }
            }
        });
    }

    private void onDataRefresh() {
        Map<String, String> map = new HashMap<>();
        map.put("u_id", sharedPreferences.getString("user_id",""));
        map.put("token", sharedPreferences.getString("user_token",""));
        map.put("type", "1");
        map.put("status", STATUS);
        // Refresh always asks for page 0, whatever mLoadPage holds.
        map.put("page", "0");


        RetrofitManager.getInstance()
                .createReq(ApiServer.class)
                .queryOrderList(map)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe(new Subscriber<OrderEntity>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        // On failure the current rows stay; only the spinner stops and load-more
                        // is re-enabled.
                        mOrderAdapter.setEnableLoadMore(true);
                        order_swipe_refresh.setRefreshing(false);
                    }

                    @Override
                    public void onNext(OrderEntity response) {
                        // The list is cleared only after a reply arrives, so the old rows stay on
                        // screen while the request runs. A success with items rebuilds the list; a
                        // success with no items, or any other status, empties it and shows the
                        // placeholder.
                        if (response.getStatus().equals("success")) {
                            if(response.getData().size()>0) {
                                mOrderList.clear();
                                showOrderList(true, response.getData());
                                order_none.setVisibility(View.GONE);
                            }
                            else {
                                mOrderList.clear();
                                mOrderAdapter.notifyDataSetChanged();
                                order_none.setVisibility(View.VISIBLE);
                            }
                        }
                        else {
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
        map.put("u_id", sharedPreferences.getString("user_id",""));
        map.put("token", sharedPreferences.getString("user_token",""));
        map.put("type", "1");
        map.put("status", STATUS);
        map.put("page", ""+mLoadPage);


        mLoadMoreSubscription = RetrofitManager.getInstance()
                .createReq(ApiServer.class)
                .queryOrderList(map)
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
                            // The counter advances only on success, so a failed or rejected page
                            // is requested again on the next load-more.
                            mLoadPage++;
                            showOrderList(false, response.getData());
                        }
                        else {
                            // A non-success status is handled like a network error and marks
                            // load-more as failed.
                            mOrderAdapter.loadMoreFail();
                        }
                    }
                });
    }

    /**
     * Sends the cancel request for the given order id. The row item is captured before the
     * request, so the later removal targets this order even if positions shift before the reply.
     */
    private void cancelOrder(String mid,final int position) {
        final OrderEntity.OrderItem item = mOrderList.get(position);
        Map<String,String> map = new HashMap<>();
        map.put("u_id", sharedPreferences.getString("user_id",""));
        map.put("token", sharedPreferences.getString("user_token",""));
        map.put("mo_id", mid);
        map.put("accept", "3");
        RetrofitManager.getInstance()
                .createReq(ApiServer.class)
                .handleOrder(map)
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
                            ToastUtil.show("取消成功");
                            // Removes the order picked at click time locally instead of reloading.
                            mOrderList.remove(item);
                            mOrderAdapter.notifyDataSetChanged();
                        }
                        else {
                            // On a failure status the data field is read as a string error code:
                            // "403" and "404" each get their own toast, and any other code shows
                            // nothing. The dialog is dismissed on every reply and on error.
                            String err = (String)response.getData();
                            if(err.equals("403")){
                                ToastUtil.show("订单不存在");
                            }
                            if(err.equals("404")){
                                ToastUtil.show("非法操作");
                            }
                        }
                        Progress.dismissProcessDialog();
                    }
                });
    }

    /**
     * Marks every item as type 1 so the adapter binds the cancel-only layout, then appends the
     * items. Only the size of this page decides whether loading ends: fewer than PAGE_SIZE items
     * ends it, with isRefresh passed through to loadMoreEnd, so an empty load-more page ends it
     * too.
     */
    private void showOrderList(boolean isRefresh, List<OrderEntity.OrderItem> data) {
        for(int i = 0; i<data.size(); ++i){
            data.get(i).setType(OrderEntity.ORDER_HANDLE_NO);
        }
        mOrderList.addAll(data);
        mOrderAdapter.notifyDataSetChanged();

        if (data.size() < PAGE_SIZE) {
            mOrderAdapter.loadMoreEnd(isRefresh);
        } else {
            mOrderAdapter.loadMoreComplete();
        }
    }
}
