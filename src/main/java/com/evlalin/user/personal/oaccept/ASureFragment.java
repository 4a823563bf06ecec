/*
 * Presents the user's orders with STATUS "3" page by page, with pull-to-refresh, load-more when
 * scrolling reaches the end, and a tap that opens the order's detail activity. Refreshing asks for
 * page 0 and swaps in new contents for mOrderList; loading more asks for page mLoadPage and adds
 * to the end. Requests include the stored user id and token, execute on the io scheduler and
 * report back on the main thread. Successful replies pass through showOrderList, which uses
 * PAGE_SIZE to judge whether another page exists, and both Subscriptions are held so onDestroyView
 * can cancel outstanding replies.
 */
package com.evlalin.user.personal.oaccept;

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
import android.widget.ImageView;

import com.evlalin.user.R;
import com.evlalin.user.main.MyContext;
import com.evlalin.user.okhttp.ApiServer;
import com.evlalin.user.okhttp.RetrofitManager;
import com.evlalin.user.personal.orelease.OrderDetailActivity;
import com.evlalin.user.personal.orelease.OrderEntity;
import com.evlalin.user.util.HorizontalDividerItemDecoration;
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

public class ASureFragment extends Fragment {

    //token信息
    private SharedPreferences sharedPreferences = MyContext.getInstance().getSharedPreferences();
    //每次加载列表的数量
    private static final int PAGE_SIZE = 5;
    //订单状态
    private static final String STATUS = "3";

    private SwipeRefreshLayout order_swipe_refresh;
    private RecyclerView order_recycle_view;
    private FrameLayout order_none;
    private ImageView order_img_none;
    /**
     * The adapter receives mOrderList, which is later cleared and appended in place and followed
     * each time by notifyDataSetChanged; a tapped row's position indexes mOrderList.
     */
    private OrderAcceptAdapter mOrderAdapter;

    //订单数据
    private List<OrderEntity.OrderItem> mOrderList = new ArrayList<>();
    //加载更多计数器
    private int mLoadPage = 1;
    private Subscription mRefreshSubscription;
    private Subscription mLoadMoreSubscription;

    /**
     * The call order is required: initView creates the adapter and swipe layout that the request
     * callbacks and setListener use. The reply is delivered via the main thread, so it is
     * processed after this method returns and the listeners exist.
     */
    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_order, container, false);
        //找到View
        initView(view);
        //数据加载
        processLogic();
        //事件监听器
        setListener();

        return view;
    }

    /**
     * Both pending requests are cancelled so a reply cannot update the adapter or views of a
     * layout already destroyed; the null checks handle a request that never started.
     */
    @Override
    public void onDestroyView() {
        if (mRefreshSubscription != null) {
            mRefreshSubscription.unsubscribe();
        }
        if (mLoadMoreSubscription != null) {
            mLoadMoreSubscription.unsubscribe();
        }
        super.onDestroyView();
    }

    private void initView(View view) {
        //初始化view控件
        order_swipe_refresh= (SwipeRefreshLayout) view.findViewById(R.id.order_swipe_refresh);
        order_recycle_view= (RecyclerView) view.findViewById(R.id.order_recycle_view);
        order_recycle_view.setLayoutManager(new LinearLayoutManager(getActivity()));
        order_recycle_view.addItemDecoration(new HorizontalDividerItemDecoration.Builder(getActivity())
                .color(getResources().getColor(R.color.main_bg_color2))
                .sizeResId(R.dimen.list_divider_10)
                .marginResId(R.dimen.list_divider_left_margin, R.dimen.list_divider_right_margin)
                .build());
        mOrderAdapter = new OrderAcceptAdapter(mOrderList);
        order_recycle_view.setAdapter(mOrderAdapter);
        order_none = (FrameLayout) view.findViewById(R.id.order_none);
        order_img_none = (ImageView) view.findViewById(R.id.order_img_none);
        order_img_none.setImageResource(R.drawable.no_order_accept);
    }

    private void processLogic() {
        //数据更新
        onDataRefresh();
    }

    private void setListener() {
        //下拉刷新监听器
        order_swipe_refresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {//重置加载计数器
                // The refresh covers page 0, so the next load-more must begin at page 1.
                mLoadPage = 1;
                // Cancels a pending load-more so its result cannot be added to the refreshed list;
                // load-more is re-enabled only by the refresh callback.
                if (mLoadMoreSubscription != null) {
                    mLoadMoreSubscription.unsubscribe();
                }
                //关闭加载更多
                mOrderAdapter.setEnableLoadMore(false);
                //数据更新
                onDataRefresh();
            }
        });

        //上拉加载更多监听器
        mOrderAdapter.setOnLoadMoreListener(new BaseQuickAdapter.RequestLoadMoreListener() {
            @Override
            public void onLoadMoreRequested() {
                //数据加载
                onLoadMore();
            }
        });

        //列表点击事件监听器
        order_recycle_view.addOnItemTouchListener(new OnItemClickListener() {
            @Override
            public void onSimpleItemClick(BaseQuickAdapter adapter, View view, int position) {
                Intent intent = new Intent(getActivity(), OrderDetailActivity.class);
                intent.putExtra("id", mOrderList.get(position).getMo_id());
                startActivity(intent);
            }
        });
    }

    /** 下拉刷新 */
    private void onDataRefresh() {
        // A missing user id or token becomes "", type is fixed at "2", and a refresh always
        // requests page "0".
        Map<String, String> map = new HashMap<>();
        map.put("u_id", sharedPreferences.getString("user_id", ""));
        map.put("token", sharedPreferences.getString("user_token", ""));
        map.put("type", "2");
        map.put("status", STATUS);
        map.put("page", "0");

        // The request runs on the io scheduler and its callbacks on the main thread, so they can
        // change views directly.
        mRefreshSubscription = RetrofitManager
                .getInstance()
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
                        // After a failed refresh the existing list and empty view stay unchanged;
                        // only the load-more switch and the spinner are restored so the user can
                        // pull again.
                        Log.e("TAG", "e:" + e.toString());
                        //重新开启加载更多
                        mOrderAdapter.setEnableLoadMore(true);
                        //关闭加载动画
                        order_swipe_refresh.setRefreshing(false);
                    }

                    @Override
                    public void onNext(OrderEntity response) {
                        // Any status besides "success" is handled like an empty reply, clearing
                        // the list and showing the empty view.
                        if (response.getStatus().equals("success")) {
                            if (response.getData().size() > 0) {
                                // Clearing first means showOrderList replaces the list; a reply of
                                // 5 items leaves exactly those 5 on screen.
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
                        //重新开启加载更多
                        mOrderAdapter.setEnableLoadMore(true);
                        //关闭加载动画
                        order_swipe_refresh.setRefreshing(false);
                    }
                });
    }

    /** 上拉加载 */
    private void onLoadMore() {
        Map<String, String> map = new HashMap<>();
        map.put("u_id", sharedPreferences.getString("user_id", ""));
        map.put("token", sharedPreferences.getString("user_token", ""));
        map.put("type", "2");
        map.put("status", STATUS);
        // mLoadPage is converted to text, for example "1" for the first load-more after a refresh.
        map.put("page", mLoadPage + "");

        mLoadMoreSubscription = RetrofitManager
                .getInstance()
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
                        // The footer shows its failed state and mLoadPage is untouched, so
                        // retrying requests the same page.
                        mOrderAdapter.loadMoreFail();
                    }

                    @Override
                    public void onNext(OrderEntity response) {
                        if (response.getStatus().equals("success")) {
                            // The counter advances only on success: when page 1 arrives it becomes
                            // 2, so the next load-more asks for page 2.
                            mLoadPage++;
                            showOrderList(false, response.getData());
                        } else {
                            mOrderAdapter.loadMoreFail();
                        }
                    }
                });
    }

    /**
     * Assigns type 1 to each item, appends the batch, and signals the adapter whether to keep
     * paging. A batch below PAGE_SIZE stops paging: 1 item gives 1 < 5, so loadMoreEnd is called,
     * and the same happens for an empty load-more batch. Exactly 5 items calls loadMoreComplete,
     * so the next scroll to the end triggers onLoadMore. isRefresh is true when called from a
     * refresh and false from a load-more, and it is passed directly to loadMoreEnd.
     */
    private void showOrderList(boolean isRefresh, List<OrderEntity.OrderItem> data) {
        for (int i = 0; i<data.size(); i++){
            data.get(i).setType(1);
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
