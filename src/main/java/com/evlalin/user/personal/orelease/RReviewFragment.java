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
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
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
import com.evlalin.user.util.dialog.Dialog;
import com.evlalin.user.util.dialog.iDialogConfirmListener;
import com.evlalin.user.util.progress.Progress;
import com.evlalin.user.util.view.MyGridView;
import com.evlalin.user.util.view.RoundImageView;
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
 * Paged list of orders queried with status "2". Each row's two buttons send an accept or reject
 * decision for that order's acceptor. It shares its layout, adapter and paging logic with
 * RSureFragment.
 */
public class RReviewFragment extends Fragment {

    /**
     * A page shorter than this is taken as the last one, so it has to match the number of items
     * the server returns per page. A smaller server page would end paging after the first request.
     */
    private static final int PAGE_SIZE = 3;
    private static final String STATUS = "2";
    private SharedPreferences sharedPreferences = MyContext.getInstance().getSharedPreferences();

    private List<OrderEntity.OrderItem> mOrderList = new ArrayList<>();

    /**
     * Next page number for load-more. Refresh always asks for page "0", so this starts at 1 and is
     * reset to 1 on every pull-to-refresh.
     */
    private int mLoadPage = 1;
    private Subscription mLoadMoreSubscription;

    private SwipeRefreshLayout order_swipe_refresh;
    private RecyclerView order_recycle_view;
    private OrderReleaseAdapter mOrderAdapter;
    private FrameLayout order_none;

    private PopupWindow popInfo;
    private MyGridView popGrid;

    private RoundImageView accPortrait;
    private TextView accName;
    private LinearLayout accSexLayout;
    private TextView accSexSymbol;
    private TextView accAge1;
    private TextView accAge2;
    private TextView accZodiac;
    private TextView accSignature;
    private TextView accDistance;
    private TextView accAylid;
    private TextView accWorkplace;
    private Button btnHandle;
    private Button btnChat;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // initView has to run first, because both the first request and the listeners use the
        // adapter and views it creates.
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
                // Load-more stays off while the refresh request is in flight, so no page is
                // appended to a list that is about to be cleared. Both refresh callbacks turn it
                // back on.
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
                    case R.id.item_handle_btn:
                        // position is the row index at tap time. It picks the order now; handleOrder
                        // keeps that order and removes it, not the index, after a success.
                        Dialog.showDialog(getActivity(), "拒绝TA接单吗？", null, new iDialogConfirmListener() {
                            @Override
                            public void onClick() {
                                handleOrder(mOrderList.get(position).getMo_id(), "2", position);
                                // Shown after the request starts. The response is observed on the
                                // main thread, so the dialog cannot be dismissed before this call
                                // returns.
                                Progress.showProcessDialog(getActivity());
                            }
                        });
                        break;
                    case R.id.item_interact_btn:
                        Dialog.showDialog(getActivity(), "同意TA接单吗？", null, new iDialogConfirmListener() {
                            @Override
                            public void onClick() {
                                handleOrder(mOrderList.get(position).getMo_id(), "1", position);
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

                        // On failure the previous list is kept and only the refresh and load-more
                        // states are restored.
                        mOrderAdapter.setEnableLoadMore(true);
                        order_swipe_refresh.setRefreshing(false);
                    }

                    @Override
                    public void onNext(OrderEntity response) {

                        // The old rows stay visible until the response arrives. Every branch
                        // clears them, and any outcome other than a non-empty success shows the
                        // empty view.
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

                            // Only advanced after a success status, so a failed request retries
                            // the same page number. Example: refresh loads page 0, the first
                            // load-more asks for 1 and moves the counter to 2.
                            mLoadPage++;

                            showOrderList(false, response.getData());
                        } else {
                            mOrderAdapter.loadMoreFail();
                        }
                    }
                });
    }

    /**
     * type is the "accept" value: "1" from the agree button, "2" from the reject button. The
     * caller's progress dialog is dismissed on success, on server refusal and on error alike.
     */
    private void handleOrder(String mid, final String type, final int position) {

        final OrderEntity.OrderItem item = mOrderList.get(position);

        Map<String, String> map = new HashMap<>();
        map.put("u_id", sharedPreferences.getString("user_id", ""));
        map.put("token", sharedPreferences.getString("user_token", ""));
        map.put("mo_id", mid);
        map.put("accept", type);

        RetrofitManager.getInstance().createReq(ApiServer.class).handleOrder(map)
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
                            if (type.equals("1")) {
                                ToastUtil.show("订单已同意");
                            } else if (type.equals("2")) {
                                ToastUtil.show("订单已拒绝");
                            }
                            // The row is removed locally instead of reloading the page, and the
                            // empty view appears when the last row goes.
                            mOrderList.remove(item);
                            mOrderAdapter.notifyDataSetChanged();
                            if (mOrderList.size() == 0) {
                                order_none.setVisibility(View.VISIBLE);
                            }
                        } else {
                            // On a non-success status the data field is read as a String code.
                            // Only "403" and "404" show a message; any other code is silent.
                            String code = (String) response.getData();
                            if (code.equals("403")) {
                                ToastUtil.show("订单不存在");
                            }
                            if (code.equals("404")) {
                                ToastUtil.show("非法操作");
                            }
                        }
                        Progress.dismissProcessDialog();
                    }
                });
    }

    /**
     * Appends one page and settles the adapter's load-more state. Refresh calls it after clearing
     * the list; load-more only appends.
     */
    private void showOrderList(boolean isRefresh, List<OrderEntity.OrderItem> data) {

        for (int i = 0; i < data.size(); i++) {
            // Every item is set to type 2 before it reaches the adapter.
            data.get(i).setType(OrderEntity.ORDER_HANDLE);
        }
        mOrderList.addAll(data);
        mOrderAdapter.notifyDataSetChanged();

        // With PAGE_SIZE 3, a page of 0, 1 or 2 items ends paging, and 3 items leave load-more
        // armed. On refresh loadMoreEnd(true) hides the footer, so a short first page shows no
        // end-of-list footer.
        if (data.size() < PAGE_SIZE) {
            mOrderAdapter.loadMoreEnd(isRefresh);
        } else {
            mOrderAdapter.loadMoreComplete();
        }
    }
}
