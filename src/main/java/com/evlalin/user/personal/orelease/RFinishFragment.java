/*
 * Shows a paged list of orders with status "5" for the current user, with no rating action.
 * onCreateView builds the views, loads page 0 through onDataRefresh, then installs listeners.
 * Pull-to-refresh reloads page 0, and the adapter's load-more callback fetches mLoadPage,
 * advancing it after each successful reply. Both paths hand their items to showOrderList, which
 * compares the page length with PAGE_SIZE to end paging. Both request subscriptions are kept in
 * fields so that refresh and onDestroyView can cancel them.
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
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.evlalin.user.R;
import com.evlalin.user.main.MyContext;
import com.evlalin.user.nearby.person.PersonInfoActivity;
import com.evlalin.user.okhttp.ApiServer;
import com.evlalin.user.okhttp.RetrofitManager;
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

public class RFinishFragment extends Fragment {

    /**
     * user_id and user_token are read from these preferences for each request; missing keys become
     * empty strings.
     */
    private SharedPreferences sharedPreferences = MyContext.getInstance().getSharedPreferences();
    private static final String STATUS = "5";
    /**
     * With 5, a page of 4 items ends paging, while a full page of 5 allows another request.
     */
    private static final int PAGE_SIZE = 5;
    private SwipeRefreshLayout order_swipe_refresh;
    private RecyclerView order_recycle_view;
    private FrameLayout order_none;
    private OrderReleaseAdapter mOrderAdapter;
    private List<OrderEntity.OrderItem> mOrderList = new ArrayList<>();
    /**
     * Refresh fetches page 0 and resets this to 1. Each successful load-more requests this page
     * and then increments it, so a failed page is retried with the same number.
     */
    private int mLoadPage = 1;
    /**
     * Held so onDestroyView can stop the first-page reply from reaching views that no longer
     * exist.
     */
    private Subscription mRefreshSubscription;
    private Subscription mLoadMoreSubscription;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_order,container,false);

        initView(view);
        processLogic();
        setListener();

        return view;
    }

    @Override
    public void onDestroyView() {
        // Unsubscribing before super.onDestroyView keeps pending callbacks from touching the swipe
        // layout, placeholder or adapter of a destroyed view.
        if (mRefreshSubscription != null) {
            mRefreshSubscription.unsubscribe();
        }
        if (mLoadMoreSubscription != null) {
            mLoadMoreSubscription.unsubscribe();
        }
        super.onDestroyView();
    }

    private void initView(View view){

        order_swipe_refresh = (SwipeRefreshLayout)view.findViewById(R.id.order_swipe_refresh);
        order_recycle_view = (RecyclerView)view.findViewById(R.id.order_recycle_view);
        order_recycle_view.setLayoutManager(new LinearLayoutManager(getActivity()));
        order_recycle_view.addItemDecoration(new HorizontalDividerItemDecoration.Builder(getActivity())
                .color(getResources().getColor(R.color.main_bg_color2))
                .sizeResId(R.dimen.list_divider_10)
                .marginResId(R.dimen.list_divider_left_margin,R.dimen.list_divider_right_margin)
                .build());
        mOrderAdapter = new OrderReleaseAdapter(mOrderList);
        order_recycle_view.setAdapter(mOrderAdapter);
        order_none = (FrameLayout)view.findViewById(R.id.order_none);
    }

    private void processLogic(){

        //初始化列表
        onDataRefresh();
    }

    private void setListener(){

        //刷新数据
        order_swipe_refresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                if (mLoadMoreSubscription != null) {
                    // Drops any in-flight load-more so its page can't be appended after the
                    // refresh clears the list.
                    mLoadMoreSubscription.unsubscribe();
                }
                //重置并获取第一页页数
                mLoadPage = 1;
                //设置加载未完成状态
                mOrderAdapter.setEnableLoadMore(false);
                // Load-more stays disabled until the refresh reply or error re-enables it.
                onDataRefresh();
            }
        });

        //上拉加载更多
        mOrderAdapter.setOnLoadMoreListener(new BaseQuickAdapter.RequestLoadMoreListener() {
            @Override
            public void onLoadMoreRequested() {
                onLoadMore();
            }
        });

        //点击事件
        order_recycle_view.addOnItemTouchListener(new OnItemClickListener() {
            @Override
            public void onSimpleItemClick(BaseQuickAdapter adapter, View view, int position) {
                Intent intent = new Intent(getActivity(),OrderDetailActivity.class);
                // The position indexes mOrderList, and mo_id goes to the detail screen as "id".
                intent.putExtra("id",mOrderList.get(position).getMo_id());
                startActivity(intent);
            }
        });

        //子控件点击事件
        mOrderAdapter.setOnItemChildClickListener(new BaseQuickAdapter.OnItemChildClickListener() {
            @Override
            public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
                // Only the acceptor avatar is handled; other child views fall through the switch
                // with no action.
                switch (view.getId()){

                    //查看雇员信息
                    case R.id.item_acceptor_headimg :
                        Intent intent1 = new Intent(getActivity(), PersonInfoActivity.class);
                        intent1.putExtra("id",mOrderList.get(position).getAcc_uid());
                        startActivity(intent1);
                        break;
                }
            }
        });
    }

    /** 加载第一页数据 **/
    private void onDataRefresh(){

        Map<String, String> map = new HashMap<>();
        map.put("u_id", sharedPreferences.getString("user_id", ""));
        map.put("token", sharedPreferences.getString("user_token", ""));
        map.put("type", "1");
        map.put("status", STATUS);
        // The first page is always requested as "0", independent of mLoadPage.
        map.put("page", "0");

        mRefreshSubscription = RetrofitManager.getInstance().createReq(ApiServer.class)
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
                        // Errors keep the current rows; only the spinner stops and load-more is
                        // re-enabled.
                        Log.e("TAG","e:"+e.toString());
                        //设置加载完成
                        mOrderAdapter.setEnableLoadMore(true);
                        order_swipe_refresh.setRefreshing(false);
                    }
                    @Override
                    public void onNext(OrderEntity response) {
                        if (response.getStatus().equals("success")){
                            // A non-empty successful page replaces the list, because it is cleared
                            // just before showOrderList appends. An empty page or a non-success
                            // status clears the rows and shows the placeholder.
                            if (response.getData().size() > 0){
                                mOrderList.clear();
                                showOrderList(true,response.getData());
                                //隐藏无数据提醒
                                order_none.setVisibility(View.GONE);
                            }else {
                                //清空列表
                                mOrderList.clear();
                                mOrderAdapter.notifyDataSetChanged();
                                //显示无数据提醒
                                order_none.setVisibility(View.VISIBLE);
                            }
                        }else {
                            //清空列表
                            mOrderList.clear();
                            mOrderAdapter.notifyDataSetChanged();
                            //显示无数据提醒
                            order_none.setVisibility(View.VISIBLE);
                        }
                        //设置加载完成
                        mOrderAdapter.setEnableLoadMore(true);
                        order_swipe_refresh.setRefreshing(false);
                    }
                });
    }

    /** 加载更多数据 **/
    private void onLoadMore(){

        Map<String,String> map = new HashMap<>();
        map.put("u_id",sharedPreferences.getString("user_id","") );
        map.put("token",sharedPreferences.getString("user_token","") );
        map.put("type","1");
        map.put("status",STATUS);
        // mLoadPage is not advanced here; it rises only in onNext after a success.
        map.put("page",mLoadPage+"");

        mLoadMoreSubscription = RetrofitManager.getInstance().createReq(ApiServer.class)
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
                        // Failure keeps mLoadPage, so the next attempt asks for the same page.
                        mOrderAdapter.loadMoreFail();
                    }
                    @Override
                    public void onNext(OrderEntity response) {
                        if (response.getStatus().equals("success")){
                            mLoadPage ++;
                            // Appends to the existing rows, and showOrderList decides whether
                            // paging has ended.
                            showOrderList(false,response.getData());
                        }else {
                            mOrderAdapter.loadMoreFail();
                        }
                    }
                });
    }

    /** 展示列表 **/
    private void showOrderList(boolean isRefresh,List<OrderEntity.OrderItem> data){

        //列表项类型设置为普通项
        for (int i = 0; i < data.size(); i++) {
            // Each item of the page is set to ORDER_HANDLE before being added.
            data.get(i).setType(OrderEntity.ORDER_HANDLE);
        }
        //添加数据
        mOrderList.addAll(data);
        //刷新列表
        mOrderAdapter.notifyDataSetChanged();
        //判断是否已经结束加载
        if (data.size() < PAGE_SIZE){
            // isRefresh is passed as loadMoreEnd's flag. A short first page hides the end footer,
            // while a short later page shows it.
            mOrderAdapter.loadMoreEnd(isRefresh);
        }else {
            mOrderAdapter.loadMoreComplete();
        }
    }
}
