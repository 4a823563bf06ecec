/*
 * Shows the current user's follow list with pull-to-refresh, paged load-more, row taps that open a
 * profile, and a per-row button that unfollows. onDataRefresh always requests page 0 and replaces
 * the adapter's rows; onLoadMore requests page mLoadPage, appends the result and advances the page
 * only on success. showConcernList uses the size of the returned page to decide whether more pages
 * may exist. An unfollow removes the row locally and posts a ConcernCancelEvent so listeners can
 * update their counts, and a ConcernAddEvent from elsewhere triggers a full refresh.
 */
package com.evlalin.user.contact.concern;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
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
import com.evlalin.user.event.Event;
import com.evlalin.user.main.MyContext;
import com.evlalin.user.nearby.person.PersonInfoActivity;
import com.evlalin.user.okhttp.ApiServer;
import com.evlalin.user.okhttp.BaseResponse;
import com.evlalin.user.okhttp.RetrofitManager;
import com.evlalin.user.util.HorizontalDividerItemDecoration;
import com.evlalin.user.util.ToastUtil;
import com.evlalin.user.util.progress.Progress;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.listener.OnItemClickListener;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class ConcernFragment extends Fragment{

    private SwipeRefreshLayout concern_swiperefresh;
    private RecyclerView concern_recycleview;
    /**
     * Empty-state view. It is shown when a refresh returns no items or a non-success status, and
     * when the last row is unfollowed.
     */
    private FrameLayout concern_none;

    /**
     * Created in initView and shared by every request callback, which replace, append or remove
     * its rows.
     */
    private ConcernListAdapter mConcernAdapter;

    private SharedPreferences sharedPreferences = MyContext.getInstance().getSharedPreferences();

    /**
     * Page index for the next load-more. Refresh always fetches page 0, so it is reset to 1 before
     * each refresh (pull or ConcernAddEvent).
     */
    private int mLoadPage = 1;
    /**
     * A page shorter than this is treated as the last one. For example, 7 returned items end
     * load-more, while exactly 10 leave it enabled.
     */
    private static final int PAGE_SIZE = 10;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_concern,container,false);
        // Pairs with the unregister in onDestroyView.
        EventBus.getDefault().register(this);
        initView(view);
        processLogic();
        setListener();

        return view;
    }

    protected void initView(View view) {
        concern_swiperefresh = (SwipeRefreshLayout) view.findViewById(R.id.concern_swiperefresh);
        concern_recycleview = (RecyclerView) view.findViewById(R.id.concern_recycleview);
        concern_recycleview.setLayoutManager(new LinearLayoutManager(getActivity()));
        //添加分割线
        concern_recycleview.addItemDecoration(new HorizontalDividerItemDecoration.Builder(getActivity())
                .color(getResources().getColor(R.color.main_bg_color))
                .sizeResId(R.dimen.list_divider_1)
                .marginResId(R.dimen.list_divider_left_margin, R.dimen.list_divider_right_margin)
                .build());
        // The adapter must exist before setListener attaches its load-more and child-click
        // listeners to it.
        mConcernAdapter = new ConcernListAdapter();
        concern_recycleview.setAdapter(mConcernAdapter);
        concern_none = (FrameLayout) view.findViewById(R.id.concern_none);
    }

    private void processLogic() {
        onDataRefresh();
    }

    private void setListener() {
        concern_swiperefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                mLoadPage = 1;
                // Load-more is switched off while the refresh is in flight, so reaching the bottom
                // cannot request a page at the same time. Both refresh callbacks switch it back
                // on.
                mConcernAdapter.setEnableLoadMore(false);
                onDataRefresh();
            }
        });

        mConcernAdapter.setOnLoadMoreListener(new BaseQuickAdapter.RequestLoadMoreListener() {
            @Override
            public void onLoadMoreRequested() {
                onLoadMore();
            }
        });

        // Tapping anywhere on a row opens that person's profile and passes the row's cn_buid as
        // the "id" extra.
        concern_recycleview.addOnItemTouchListener(new OnItemClickListener() {
            @Override
            public void onSimpleItemClick(BaseQuickAdapter adapter, View view, int position) {
                String buid = ((ConcernModel.ConcernItem) adapter.getData().get(position)).getCn_buid();
                Intent intent = new Intent(getActivity(), PersonInfoActivity.class);
                intent.putExtra("id",buid);
                startActivity(intent);
            }
        });

        // Child clicks come only from item_concern_btn, which the adapter registers in convert.
        mConcernAdapter.setOnItemChildClickListener(new BaseQuickAdapter.OnItemChildClickListener() {
            @Override
            public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
                //取消关注
                String buid = ((ConcernModel.ConcernItem) adapter.getData().get(position)).getCn_buid();
                // The position is captured now and used in the callback to remove the row by
                // index. Because the result is delivered asynchronously on the main thread, the
                // progress dialog shown next is already up before the callback dismisses it.
                cancelConcern(buid, position);
                Progress.showProcessDialog(getActivity());
            }
        });
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onConcernAddEvent(Event.ConcernAddEvent event) {
        // Resets paging and refetches page 0 so a newly followed person appears in the list.
        if(event.isAdd()){
            mLoadPage = 1;
            onDataRefresh();
        }
    }

    private void onDataRefresh() {
        Map<String, String> map = new HashMap<>();
        map.put("u_id", sharedPreferences.getString("user_id", ""));
        map.put("token", sharedPreferences.getString("user_token", ""));
        // Both list requests send type "1", and every returned item is tagged with listType "1" so
        // the adapter draws the unfollow button.
        map.put("type","1");
        map.put("page", "0");
        RetrofitManager.getInstance().createReq(ApiServer.class).queryConcernList(map)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe(new Subscriber<ConcernModel>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        // On an error the spinner stops and load-more is switched back on, but the
                        // rows already shown are kept.
                        mConcernAdapter.setEnableLoadMore(true);
                        concern_swiperefresh.setRefreshing(false);
                    }

                    @Override
                    public void onNext(ConcernModel concernModel) {
                        if (concernModel.getStatus().equals("success")) {
                            // A success with no items, or any non-success status, clears the rows
                            // and shows the empty view.
                            if (concernModel.getData().size() > 0) {
                                List<ConcernModel.ConcernItem> concerns = concernModel.getData();
                                for (ConcernModel.ConcernItem item:concerns) {
                                    item.setListType("1");
                                }
                                showConcernList(true, concerns);
                                concern_none.setVisibility(View.GONE);
                            }else {
                                mConcernAdapter.getData().clear();
                                mConcernAdapter.notifyDataSetChanged();
                                concern_none.setVisibility(View.VISIBLE);
                            }
                        }else {
                            mConcernAdapter.getData().clear();
                            mConcernAdapter.notifyDataSetChanged();
                            concern_none.setVisibility(View.VISIBLE);
                        }
                        // Reached on every onNext path, so the spinner and load-more state are
                        // reset whatever status came back.
                        mConcernAdapter.setEnableLoadMore(true);
                        concern_swiperefresh.setRefreshing(false);
                    }
                });
    }

    private void onLoadMore() {
        Map<String, String> map = new HashMap<>();
        map.put("u_id", sharedPreferences.getString("user_id", ""));
        map.put("token", sharedPreferences.getString("user_token", ""));
        map.put("type","1");
        // Refresh uses page 0, and this counter starts at 1 and grows by one after each successful
        // load, giving pages 1, 2, 3 and so on.
        map.put("page", mLoadPage+"");
        RetrofitManager.getInstance().createReq(ApiServer.class).queryConcernList(map)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe(new Subscriber<ConcernModel>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        // The page counter was not advanced, so a retry after loadMoreFail
                        // requests the same page again.
                        mConcernAdapter.loadMoreFail();
                    }

                    @Override
                    public void onNext(ConcernModel concernModel) {
                        if (concernModel.getStatus().equals("success")) {
                            mLoadPage ++;
                            List<ConcernModel.ConcernItem> concerns = concernModel.getData();
                            for (ConcernModel.ConcernItem item:concerns) {
                                item.setListType("1");
                            }
                            showConcernList(false, concerns);
                        } else {
                            mConcernAdapter.loadMoreFail();
                        }
                    }
                });
    }

    /**
     * Sends the unfollow request for buid. The position must still match the row when the callback
     * runs, because the row is removed by index from the adapter's current data.
     */
    private void cancelConcern(String buid, final int position){
        Map<String, String> map = new HashMap<>();
        map.put("cn_buid",buid);
        map.put("u_id", sharedPreferences.getString("user_id", ""));
        map.put("token", sharedPreferences.getString("user_token", ""));

        RetrofitManager.getInstance().createReq(ApiServer.class).concernHandel(map)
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
                            mConcernAdapter.getData().remove(position);
                            mConcernAdapter.notifyDataSetChanged();
                            // Removing the last remaining row brings back the empty view.
                            if(mConcernAdapter.getData().size() == 0){
                                concern_none.setVisibility(View.VISIBLE);
                            }
                            // Listeners such as ContactAllFragment refetch the tab counts when
                            // this event arrives.
                            EventBus.getDefault().post(new Event.ConcernCancelEvent(true));
                        }
                        // The dialog is dismissed whether or not the status was success; a
                        // non-success status leaves the row where it is.
                        Progress.dismissProcessDialog();
                    }
                });
    }

    /**
     * With isRefresh, all rows are replaced by data; otherwise a non-empty page is appended. A
     * short page then ends load-more, and loadMoreEnd(isRefresh) hides the end footer after a
     * refresh. A full page marks the load as complete so another can be requested.
     */
    private void showConcernList(boolean isRefresh, List<ConcernModel.ConcernItem> data) {
        // Null data counts as an empty page, which ends load-more.
        int size = data == null ? 0 : data.size();
        if (isRefresh) {
            mConcernAdapter.setNewData(data);
        }else {
            if (size > 0) {
                mConcernAdapter.addData(data);
            }
        }
        if(size < PAGE_SIZE){
            mConcernAdapter.loadMoreEnd(isRefresh);
        }else{
            mConcernAdapter.loadMoreComplete();
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Matches the registration in onCreateView; if the view is recreated, it registers again.
        EventBus.getDefault().unregister(this);
    }
}
