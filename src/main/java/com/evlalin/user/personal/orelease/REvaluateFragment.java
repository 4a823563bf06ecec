/*
 * Shows a paged list of orders with status "4" for the current user and lets the user rate the
 * acceptor of each one. onCreateView builds the views, loads page 0 through onDataRefresh, then
 * wires the listeners. Pull-to-refresh restarts from page 0, while the adapter's load-more
 * callback fetches mLoadPage and advances it on success. Both loads pass their items through
 * showOrderList, which marks each item ORDER_HANDLE and compares the page length with PAGE_SIZE to
 * decide whether more pages remain. Tapping the rate button builds a popup in initEvaluatePop, and
 * a confirmed star mark is sent by evaluateOrder, which removes the rated item from mOrderList on
 * success.
 */
package com.evlalin.user.personal.orelease;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.evlalin.user.R;
import com.evlalin.user.main.MyContext;
import com.evlalin.user.nearby.person.PersonInfoActivity;
import com.evlalin.user.okhttp.ApiServer;
import com.evlalin.user.okhttp.BaseResponse;
import com.evlalin.user.okhttp.RetrofitManager;
import com.evlalin.user.util.HorizontalDividerItemDecoration;
import com.evlalin.user.util.ToastUtil;
import com.evlalin.user.util.progress.Progress;
import com.evlalin.user.util.view.StarBar;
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

public class REvaluateFragment extends Fragment {

    /**
     * Read once when the fragment object is created; user_id and user_token from it go with every
     * request, falling back to empty strings when the keys are absent.
     */
    private SharedPreferences sharedPreferences = MyContext.getInstance().getSharedPreferences();
    private static final String STATUS = "4";
    /**
     * Page length the server is expected to return, and a shorter page ends paging. With 3, a page
     * of 2 items triggers loadMoreEnd, while a page of 3 allows another load-more request.
     */
    private static final int PAGE_SIZE = 3;
    private SwipeRefreshLayout order_swipe_refresh;
    private RecyclerView order_recycle_view;
    private FrameLayout order_none;
    private OrderReleaseAdapter mOrderAdapter;
    private List<OrderEntity.OrderItem> mOrderList = new ArrayList<>();
    /**
     * Next page number for load-more. Refresh always asks for page 0 and resets this to 1, so
     * after a refresh the first load-more requests page 1, and a successful one moves it to 2.
     */
    private int mLoadPage = 1;
    /**
     * Kept so a refresh can cancel an in-flight load-more request; the first-page request is not
     * stored in a field.
     */
    private Subscription mLoadMoreSubscription;

    //Evaluate
    private PopupWindow popEvaluate;
    /**
     * Last positive star value chosen in the popup. It is reset to 0 each time the rate button
     * opens a new popup, and it is sent as the star parameter.
     */
    private float mEvaluateMark = 0;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_order,container,false);

        // initView must run first, because processLogic and setListener both use the adapter and
        // views it assigns.
        initView(view);
        processLogic();
        setListener();

        return view;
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
        // The adapter is given mOrderList. Later changes go through that list and are followed by
        // notifyDataSetChanged.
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
                //重置并获取第一页页数
                mLoadPage = 1;
                // Cancels a pending load-more so its late reply can't append an older page after
                // the refresh clears the list. loadMoreComplete resets the footer that was left in
                // its loading state.
                if (mLoadMoreSubscription != null && !mLoadMoreSubscription.isUnsubscribed()) {
                    mLoadMoreSubscription.unsubscribe();
                    mOrderAdapter.loadMoreComplete();
                }
                //设置加载未完成状态
                mOrderAdapter.setEnableLoadMore(false);
                // Load-more stays disabled until the refresh reply, success or error, re-enables
                // it, so the two requests don't run at once.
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
                // The clicked position indexes mOrderList directly, and the order's mo_id is
                // passed as the "id" extra.
                intent.putExtra("id",mOrderList.get(position).getMo_id());
                startActivity(intent);
            }
        });

        //子控件点击事件
        mOrderAdapter.setOnItemChildClickListener(new BaseQuickAdapter.OnItemChildClickListener() {
            @Override
            public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
                switch (view.getId()){

                    //查看雇员信息
                    case R.id.item_acceptor_headimg :
                        Intent intent1 = new Intent(getActivity(), PersonInfoActivity.class);
                        // Opens the acceptor's profile, passing acc_uid as "id".
                        intent1.putExtra("id",mOrderList.get(position).getAcc_uid());
                        startActivity(intent1);
                        break;

                    //评价雇员
                    case R.id.item_interact_btn :
                        // Reset so a value from an earlier popup can't be submitted for this
                        // order.
                        mEvaluateMark = 0;
                        // A new PopupWindow is built on every tap, replaces popEvaluate, and is
                        // then shown centered over the tapped view's window.
                        initEvaluatePop(mOrderList.get(position).getMo_id(),position);
                        popEvaluate.showAtLocation(view, Gravity.CENTER,0,0);
                        break;
                }
            }
        });
    }

    /** 加载第一页数据 **/
    private void onDataRefresh(){

        // Requests page "0" with type "1" and this tab's STATUS.
        Map<String, String> map = new HashMap<>();
        map.put("u_id", sharedPreferences.getString("user_id", ""));
        map.put("token", sharedPreferences.getString("user_token", ""));
        map.put("type", "1");
        map.put("status", STATUS);
        map.put("page", "0");

        RetrofitManager.getInstance().createReq(ApiServer.class)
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
                        // On failure the existing rows are kept; only the refresh spinner stops
                        // and load-more is re-enabled.
                        Log.e("TAG","e:"+e.toString());
                        //设置加载完成
                        mOrderAdapter.setEnableLoadMore(true);
                        order_swipe_refresh.setRefreshing(false);
                    }
                    @Override
                    public void onNext(OrderEntity response) {
                        // On success with data, the list is cleared just before showOrderList
                        // appends, so the first page replaces the old rows. An empty page or a
                        // non-success status clears the rows and shows the placeholder instead.
                        if (response.getStatus().equals("success")){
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
        // Uses the current mLoadPage. It is incremented only in onNext after a success, so a
        // failed page is requested again on the next load-more.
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
                        // Marks the footer as failed; mLoadPage is unchanged, so a retry fetches
                        // the same page.
                        mOrderAdapter.loadMoreFail();
                    }
                    @Override
                    public void onNext(OrderEntity response) {
                        if (response.getStatus().equals("success")){
                            mLoadPage ++;
                            // Appends without clearing, and showOrderList decides whether this was
                            // the last page.
                            showOrderList(false,response.getData());
                        }else{
                            mOrderAdapter.loadMoreFail();
                        }
                    }
                });
    }

    /** 评价雇员 **/
    private void evaluateOrder(String mid,final OrderEntity.OrderItem item){

        Map<String,String> map = new HashMap<>();
        map.put("u_id",sharedPreferences.getString("user_id","") );
        map.put("token",sharedPreferences.getString("user_token","") );
        map.put("mo_id",mid);
        // The float mark is turned into text, so a mark of 4.5 is sent as "4.5".
        map.put("star",mEvaluateMark+"");

        RetrofitManager.getInstance().createReq(ApiServer.class)
                .evaluateOrder(map)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe(new Subscriber<BaseResponse>() {
                    @Override
                    public void onCompleted() {

                    }
                    @Override
                    public void onError(Throwable e) {
                        // On a network error only the progress dialog is closed; the popup stays
                        // open.
                        Progress.dismissProcessDialog();
                    }
                    @Override
                    public void onNext(BaseResponse response) {
                        // The item picked when the popup was opened is removed, not an index.
                        if (response.getStatus().equals("success")){
                            ToastUtil.show("评价成功");
                            //移除被评价项
                            mOrderList.remove(item);
                            mOrderAdapter.notifyDataSetChanged();
                            //判断列表为空
                            if (mOrderList.size() == 0){
                                // The placeholder appears once the last remaining row has been
                                // rated.
                                order_none.setVisibility(View.VISIBLE);
                            }
                        }else{
                            // On a non-success reply the data field is cast to String. "403" shows
                            // the order-not-found toast, "40006" shows the rating-error toast, and
                            // any other value shows nothing.
                            String data = (String)response.getData();
                            if (data.equals("403")){
                                ToastUtil.show("订单不存在");
                            }
                            if (data.equals("40006")){
                                ToastUtil.show("评分出错");
                            }
                        }
                        // The popup and progress dialog close after any server reply, whether or
                        // not it is a success.
                        popEvaluate.dismiss();
                        Progress.dismissProcessDialog();
                    }
                });
    }

    /** 展示列表 **/
    private void showOrderList(boolean isRefresh,List<OrderEntity.OrderItem> data){

        //列表项类型设置为普通项
        for (int i = 0; i < data.size(); i++) {
            // Each item of the page, including pages from load-more, is set to ORDER_HANDLE before
            // it is added.
            data.get(i).setType(OrderEntity.ORDER_HANDLE);
        }
        //添加数据
        mOrderList.addAll(data);
        //刷新列表
        mOrderAdapter.notifyDataSetChanged();
        //判断是否已经结束加载
        if (data.size() < PAGE_SIZE){
            // isRefresh is passed as loadMoreEnd's flag. After a short first page the end footer
            // is hidden, while a short later page shows it.
            mOrderAdapter.loadMoreEnd(isRefresh);
        }else {
            mOrderAdapter.loadMoreComplete();
        }
    }

    private void initEvaluatePop(final String mid, final int position){

        // Captured now so the later submit acts on the order that was tapped, even if positions
        // shift before the button is pressed.
        final OrderEntity.OrderItem item = mOrderList.get(position);
        View view = LayoutInflater.from(getActivity()).inflate(R.layout.pop_order_evaluate,null);
        popEvaluate = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.WRAP_CONTENT);

        popEvaluate.setBackgroundDrawable(new ColorDrawable(0));//设置背景透明

        StarBar pop_star = (StarBar)view.findViewById(R.id.pop_evaluate_star);
        final TextView pop_txt = (TextView)view.findViewById(R.id.pop_evaluate_value);
        final Button pop_btn = (Button)view.findViewById(R.id.pop_evaluate_btn);
        // The button's tag gates submission. It stays "do not" until a star mark above 0 is
        // chosen.
        pop_btn.setTag("do not");

        popEvaluate.setFocusable(true);//获取焦点
        popEvaluate.setOutsideTouchable(true);//设置可触摸
        popEvaluate.update();
        // Dims the activity window while the popup is up, and the dismiss listener restores full
        // opacity.
        backgroundAlpha(0.5f);

        //设置评分
        pop_star.setIntegerMark(false);
        pop_star.setIsTouch(true);
        // Fractional marks are allowed. Dragging back to 0 disables the button but leaves
        // mEvaluateMark at its last positive value, and the tag check keeps that value from being
        // sent.
        pop_star.setOnStarChangeListener(new StarBar.OnStarChangeListener() {
            @Override
            public void onStarChange(float mark) {
                if (mark > 0){
                    mEvaluateMark = mark;
                    pop_txt.setText("当前评分："+mark);
                    pop_btn.setBackgroundResource(R.drawable.bg_rourec_main);
                    pop_btn.setTag("do");//确认评分
                }else{
                    pop_btn.setBackgroundResource(R.drawable.bg_rourec_graye2);
                    pop_btn.setTag("do not");//不确认评分
                }
            }
        });

        pop_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A click while the tag is "do" sends the rating, and the popup stays open until
                // the reply arrives.
                if (pop_btn.getTag().equals("do")) {
                    evaluateOrder(mid,item);
                }
            }
        });
        popEvaluate.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                backgroundAlpha(1f);
            }
        });
    }

    /**
     * Sets the alpha of the whole activity window: 0.5 dims it and 1 restores it. The fragment
     * must be attached, since getActivity() is dereferenced.
     */
    public void backgroundAlpha(float bgAlpha) {
        WindowManager.LayoutParams lp = getActivity().getWindow()
                .getAttributes();
        lp.alpha = bgAlpha; // 0.0-1.0
        getActivity().getWindow().setAttributes(lp);
    }
}
