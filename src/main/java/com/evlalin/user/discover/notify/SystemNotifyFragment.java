/*
 * Shows the user's system notifications (message type "3") in a pull-to-refresh list that loads
 * more pages on scroll. onCreateView inflates the layout, wires the views and adapter, fires the
 * first request and only then registers the listeners. onDataRefresh fetches page 0 and replaces
 * the list, and onLoadMore fetches the page held in mLoadPage and appends it. messageDelete
 * removes one row once the server confirms. All of them read the user id and token from shared
 * preferences and handle replies on the main thread, and showMessageList uses the page size to
 * decide whether more pages remain.
 */
package com.evlalin.user.discover.notify;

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

import com.evlalin.user.R;
import com.evlalin.user.main.MyContext;
import com.evlalin.user.message.system.MessageModel;
import com.evlalin.user.okhttp.ApiServer;
import com.evlalin.user.okhttp.BaseResponse;
import com.evlalin.user.okhttp.RetrofitManager;
import com.evlalin.user.util.HorizontalDividerItemDecoration;
import com.evlalin.user.util.progress.Progress;
import com.chad.library.adapter.base.BaseQuickAdapter;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class SystemNotifyFragment extends Fragment {


    /**
     * A reply with fewer rows than this is treated as the last page, so load-more stops. For
     * example, 4 rows end paging, while 6 rows keep it open.
     */
    private static final int PAGE_SIZE = 6;

    private SwipeRefreshLayout message_swiperefresh;
    private RecyclerView message_list;
    private FrameLayout message_none;
    private SystemNotifyAdapter mMessageAdapter;
    /**
     * Fetched when the fragment is constructed; the user id and token are read from it again on
     * every request.
     */
    private SharedPreferences sharedPreferences = MyContext.getInstance().getSharedPreferences();
    /**
     * Next page number for load-more. A refresh always requests page 0, so after a refresh the
     * first load-more asks for page 1. The value moves forward only after a successful load-more
     * reply.
     */
    private int mLoadPage = 1;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View mRootView = inflater.inflate(R.layout.fragment_system_notify, container, false);
        initView(mRootView);
        // The first load starts before setListener runs, so the refresh and load-more listeners
        // are attached while that request may still be in flight.
        processLogic();
        setListener();
        return mRootView;
    }

    protected void initView(View view) {
        message_swiperefresh = view.findViewById(R.id.notify_swiperefresh);
        message_list = view.findViewById(R.id.notify_recycleview);
        message_list.setLayoutManager(new LinearLayoutManager(getActivity()));
        message_list.addItemDecoration(new HorizontalDividerItemDecoration.Builder(getActivity())
                .color(getResources().getColor(R.color.main_bg_color))
                .sizeResId(R.dimen.list_divider_1)
                .marginResId(R.dimen.list_divider_left_margin, R.dimen.list_divider_right_margin)
                .build());
        mMessageAdapter = new SystemNotifyAdapter();
        message_list.setAdapter(mMessageAdapter);

        message_none = view.findViewById(R.id.notify_none);
    }

    protected void processLogic() {
        onDataRefresh();
    }

    protected void setListener() {
        message_swiperefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Paging is reset and load-more is disabled while the refresh runs, so no
                // load-more request overlaps it. Both onNext and onError in onDataRefresh turn
                // load-more back on.
                mLoadPage = 1;
                mMessageAdapter.setEnableLoadMore(false);
                onDataRefresh();
            }
        });

        mMessageAdapter.setOnLoadMoreListener(new BaseQuickAdapter.RequestLoadMoreListener() {
            @Override
            public void onLoadMoreRequested() {
                onLoadMore();
            }
        });

        mMessageAdapter.setOnItemChildClickListener(new BaseQuickAdapter.OnItemChildClickListener() {
            @Override
            public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
                // Only taps on the delete frame are handled. The progress dialog opens after the
                // delete request is queued, and messageDelete's callbacks close it.
                switch (view.getId()) {
                    case R.id.message_delete:
                        messageDelete(position);
                        Progress.showProcessDialog(getActivity());
                        break;
                }
            }
        });
    }


    /**
     * Fetches page "0" of type-"3" messages and replaces the list. A successful reply with rows
     * goes through showMessageList as a refresh. An empty list, or a reply whose status is not
     * success, clears the adapter and shows the empty view. Every outcome, errors included, stops
     * the refresh spinner, re-enables load-more and dismisses the progress dialog.
     */
    private void onDataRefresh() {
        Map<String, String> map = new HashMap<>();
        // If the user id or token is missing from preferences, an empty string is sent instead, so
        // the request still goes out.
        map.put("u_id", sharedPreferences.getString("user_id", ""));
        map.put("token", sharedPreferences.getString("user_token", ""));
        map.put("type", "3");
        map.put("page", "0");
        // The request runs on an IO thread and replies arrive on the main thread, because the
        // callbacks change views.
        RetrofitManager.getInstance().createReq(ApiServer.class)
                .queryMessageList(map).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe(new Subscriber<MessageModel>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        message_swiperefresh.setRefreshing(false);
                        mMessageAdapter.setEnableLoadMore(true);
                        Progress.dismissProcessDialog();
                    }

                    @Override
                    public void onNext(MessageModel response) {
                        if (response.getStatus().equals("success")) {
                            if (response.getData() != null && response.getData().size() > 0) {
                                showMessageList(true, response.getData());
                                message_none.setVisibility(View.GONE);
                            } else {
                                // clear() empties the adapter's own list in place, so
                                // notifyDataSetChanged is needed to redraw the list as empty.
                                mMessageAdapter.getData().clear();
                                message_none.setVisibility(View.VISIBLE);
                                mMessageAdapter.notifyDataSetChanged();
                            }
                        } else {
                            message_none.setVisibility(View.VISIBLE);
                            mMessageAdapter.getData().clear();
                            mMessageAdapter.notifyDataSetChanged();
                        }
                        message_swiperefresh.setRefreshing(false);
                        mMessageAdapter.setEnableLoadMore(true);
                        Progress.dismissProcessDialog();
                    }
                });
    }


    /**
     * Appends the page numbered mLoadPage to the list. mLoadPage advances only on a success
     * status, so after an error or a non-success reply the same page is requested again. Both of
     * those cases mark the load-more footer as failed so the user can retry.
     */
    private void onLoadMore() {
        Map<String, String> map = new HashMap<>();
        map.put("u_id", sharedPreferences.getString("user_id", ""));
        map.put("token", sharedPreferences.getString("user_token", ""));
        map.put("type", "3");
        map.put("page", mLoadPage + "");
        RetrofitManager.getInstance().createReq(ApiServer.class)
                .queryMessageList(map).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe(new Subscriber<MessageModel>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        mMessageAdapter.loadMoreFail();
                    }

                    @Override
                    public void onNext(MessageModel response) {
                        if (response.getStatus().equals("success")) {
                            // The page number is raised before the rows are shown. A successful
                            // but empty page still counts and ends paging through showMessageList.
                            mLoadPage++;
                            showMessageList(false, response.getData());
                        } else {
                            mMessageAdapter.loadMoreFail();
                        }
                    }
                });
    }

    /**
     * Deletes the message at the tapped position, identified by its m_id. The row is removed from
     * the adapter only after the server reports success. The progress dialog is dismissed in every
     * outcome, and removing the last row shows the empty view.
     */
    private void messageDelete(final int position) {
        Map<String, String> map = new HashMap<>();
        map.put("u_id", sharedPreferences.getString("user_id", ""));
        map.put("token", sharedPreferences.getString("user_token", ""));
        map.put("m_id", mMessageAdapter.getData().get(position).getM_id());
        RetrofitManager.getInstance().createReq(ApiServer.class)
                .messageDelete(map).subscribeOn(Schedulers.io())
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
                            // The position captured at tap time is the index removed from the
                            // adapter list.
                            mMessageAdapter.getData().remove(position);
                            mMessageAdapter.notifyDataSetChanged();
                            if (mMessageAdapter.getData().size() == 0) {
                                message_none.setVisibility(View.VISIBLE);
                            }
                        }
                        Progress.dismissProcessDialog();
                    }
                });
    }


    /**
     * Puts a page into the adapter and sets the load-more state. A null list counts as size 0. On
     * refresh the data replaces the list; on load-more only a non-empty page is appended. A page
     * shorter than PAGE_SIZE calls loadMoreEnd, passing isRefresh as the adapter's footer-hiding
     * flag. A full page calls loadMoreComplete so scrolling can trigger the next request. Example:
     * a refresh with 3 rows sets them and ends paging, while a load-more with 6 rows appends them
     * and leaves paging open.
     */
    private void showMessageList(boolean isRefresh, List<MessageModel.Message> data) {
        int size = data == null ? 0 : data.size();
        if (isRefresh) {
            mMessageAdapter.setNewData(data);
        } else {
            if (size > 0) {
                mMessageAdapter.addData(data);
            }
        }
        if (size < PAGE_SIZE) {
            mMessageAdapter.loadMoreEnd(isRefresh);
        } else {
            mMessageAdapter.loadMoreComplete();
        }
    }
}
