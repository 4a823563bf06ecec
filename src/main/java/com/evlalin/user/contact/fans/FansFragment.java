/*
 * Shows the current user's fans as a paged list with pull-to-refresh, load-more and a follow-back
 * action on each row. A refresh always requests page 0 and replaces the adapter data, while each
 * load-more requests page mLoadPage and appends to it; mLoadPage is reset to 1 by a pull refresh
 * or a cancel event and advanced only after a successful load-more. Both paths hand their batch to
 * showConcernList, which decides whether the adapter may ask for more. A successful follow marks
 * its row and posts a ConcernAddEvent on the EventBus, and a ConcernCancelEvent received while the
 * view exists reloads everything.
 */
package com.evlalin.user.contact.fans;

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
import android.widget.ImageView;

import com.evlalin.user.R;
import com.evlalin.user.contact.concern.ConcernListAdapter;
import com.evlalin.user.contact.concern.ConcernModel;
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

public class FansFragment extends Fragment {

    /**
     * A batch with fewer items than this is treated as the last page; see showConcernList.
     */
    private final static int PAGE_SIZE = 10;
    private SwipeRefreshLayout concern_swiperefresh;
    private RecyclerView concern_recycleview;
    private FrameLayout concern_none;
    private ImageView concern_img_none;
    private ConcernListAdapter mConcernAdapter;
    /**
     * Supplies the user_id and user_token sent with every request; missing keys fall back to empty
     * strings.
     */
    private SharedPreferences sharedPreferences = MyContext.getInstance().getSharedPreferences();

    /**
     * Next page number for load-more. It starts at 1 because a refresh has already fetched page 0;
     * after a refresh and two successful load-mores it is 3.
     */
    private int mLoadPage = 1;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_concern, container, false);
        // Pairs with the unregister in onDestroyView.
        EventBus.getDefault().register(this);
        initView(view);
        // The response is delivered on the main thread, so it cannot arrive before setListener
        // below has attached the load-more listener.
        processLogic();
        setListener();
        return view;
    }

    protected void initView(View view) {
        concern_swiperefresh = (SwipeRefreshLayout) view.findViewById(R.id.concern_swiperefresh);
        concern_recycleview = (RecyclerView) view.findViewById(R.id.concern_recycleview);
        // init list view
        concern_recycleview.setLayoutManager(new LinearLayoutManager(getActivity()));
        concern_recycleview.addItemDecoration(new HorizontalDividerItemDecoration.Builder(getActivity())
                .color(getResources().getColor(R.color.main_bg_color))
                .sizeResId(R.dimen.list_divider_1)
                .marginResId(R.dimen.list_divider_left_margin, R.dimen.list_divider_right_margin)
                .build());


        // init adapter
        mConcernAdapter = new ConcernListAdapter();
        concern_recycleview.setAdapter(mConcernAdapter);

        concern_none = (FrameLayout) view.findViewById(R.id.concern_none);
        concern_img_none = (ImageView) view.findViewById(R.id.concern_img_none);
        // The layout ids and the adapter are the concern-list ones; only the empty-state image is
        // switched to the fans picture here.
        concern_img_none.setImageResource(R.drawable.no_fans);
    }

    private void processLogic() {
        onDataRefresh();
    }

    private void setListener() {
        // 刷新动作
        concern_swiperefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Reset before reloading so the first load-more after this refresh asks for page 1
                // again.
                mLoadPage = 1;
                // Switched off while the refresh runs so a scroll to the bottom cannot append to a
                // list that is about to be replaced; both refresh callbacks switch it back on.
                mConcernAdapter.setEnableLoadMore(false);
                onDataRefresh();
            }
        });
        // 加载更多
        mConcernAdapter.setOnLoadMoreListener(new BaseQuickAdapter.RequestLoadMoreListener() {
            @Override
            public void onLoadMoreRequested() {
                onLoadMore();
            }
        });


        // A row tap opens that fan's profile, passing the row's cn_buid as the "id" extra.
        concern_recycleview.addOnItemTouchListener(new OnItemClickListener() {
            @Override
            public void onSimpleItemClick(BaseQuickAdapter adapter, View view, int position) {
                ConcernModel.ConcernItem concern = (ConcernModel.ConcernItem) adapter.getData().get(position);
                String buid = concern.getCn_buid();
                Intent intent = new Intent(getActivity(), PersonInfoActivity.class);
                intent.putExtra("id", buid);
                startActivity(intent);
            }
        });


        // A child-view click follows the fan back, and rows already followed ignore it. The row
        // position is passed on so the response can update that same row.
        mConcernAdapter.setOnItemChildClickListener(new BaseQuickAdapter.OnItemChildClickListener() {
            @Override
            public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
                ConcernModel.ConcernItem concern = (ConcernModel.ConcernItem) adapter.getData().get(position);
                String buid = concern.getCn_buid();
                if (!concern.isAlready_concern()) {
                    addConcern(buid, position);
                    // The dialog is closed by addConcern's callbacks on a success status, any
                    // other status and an error.
                    Progress.showProcessDialog(getActivity());
                }
            }
        });

    }

    /**
     * Delivered on the main thread, so it can touch views directly; an event with isCancel true
     * reloads the list from page 0.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onConcernCancelEvent(Event.ConcernCancelEvent event) {
        if (event.isCancel()) {
            mLoadPage = 1;
            onDataRefresh();
        }
    }



    /**
     * Fetches page 0 of type "2" and replaces the whole list. A non-empty success goes through
     * showConcernList as a refresh, while an empty list or a non-success status clears the adapter
     * and shows the empty view. Every response re-enables load-more and stops the spinner.
     */
    private void onDataRefresh() {
        Map<String, String> map = new HashMap<>();
        map.put("u_id", sharedPreferences.getString("user_id", ""));
        map.put("token", sharedPreferences.getString("user_token", ""));
        map.put("type", "2"); // 2 粉丝
        // A refresh always asks for page 0; mLoadPage is not read here.
        map.put("page", "" + 0);
        RetrofitManager.getInstance()
                .createReq(ApiServer.class)
                .queryConcernList(map)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe(new Subscriber<ConcernModel>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        // On a network error the current rows stay on screen and only the refresh
                        // state is undone.
                        mConcernAdapter.setEnableLoadMore(true);
                        concern_swiperefresh.setRefreshing(false);
                    }

                    @Override
                    public void onNext(ConcernModel concernModel) {
                        if (concernModel.getStatus().equals("success")) {
                            if (concernModel.getData().size() > 0) {
                                List<ConcernModel.ConcernItem> concerns = concernModel.getData();
                                for (ConcernModel.ConcernItem item : concerns) {
                                    // Each item is tagged "2", the same type value sent in the
                                    // request, before it reaches the adapter.
                                    item.setListType("2");
                                }
                                showConcernList(true, concerns);
                                concern_none.setVisibility(View.GONE);
                            } else {
                                mConcernAdapter.getData().clear();
                                mConcernAdapter.notifyDataSetChanged();
                                concern_none.setVisibility(View.VISIBLE);
                            }
                        } else {
                            mConcernAdapter.getData().clear();
                            mConcernAdapter.notifyDataSetChanged();
                            concern_none.setVisibility(View.VISIBLE);
                        }
                        mConcernAdapter.setEnableLoadMore(true);
                        concern_swiperefresh.setRefreshing(false);
                    }
                });
    }


    /**
     * Appends the page held in mLoadPage. On a success status the counter moves on even if the
     * page is empty. A non-success status or an error calls loadMoreFail and leaves the counter
     * alone, so a retry requests the same page.
     */
    private void onLoadMore() {
        Map<String, String> map = new HashMap<>();
        map.put("u_id", sharedPreferences.getString("user_id", ""));
        map.put("token", sharedPreferences.getString("user_token", ""));
        map.put("type", "2"); // 2 粉丝
        map.put("page", "" + mLoadPage);
        RetrofitManager.getInstance()
                .createReq(ApiServer.class)
                .queryConcernList(map)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe(new Subscriber<ConcernModel>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        mConcernAdapter.loadMoreFail();
                    }

                    @Override
                    public void onNext(ConcernModel concernModel) {
                        if (concernModel.getStatus().equals("success")) {
                            // For example, page 1 succeeds, mLoadPage becomes 2, and the next
                            // scroll to the bottom requests page 2.
                            mLoadPage ++;
                            List<ConcernModel.ConcernItem> concerns = concernModel.getData();
                            for (ConcernModel.ConcernItem item : concerns) {
                                item.setListType("2");
                            }
                            showConcernList(false, concerns);
                        } else {
                            mConcernAdapter.loadMoreFail();
                        }

                    }
                });
    }


    /**
     * Sends a follow request for buid. On a success status the row at position is marked as
     * followed and redrawn, and ConcernAddEvent(true) is posted; FriendFragment reloads its list
     * on that event. Any other status changes nothing in the list. The progress dialog is
     * dismissed on every response and on error.
     */
    private void addConcern(String buid, final int position) {
        Map<String, String> map = new HashMap<>();
        map.put("cn_buid", buid);
        map.put("u_id", sharedPreferences.getString("user_id", ""));
        map.put("token", sharedPreferences.getString("user_token", ""));
        RetrofitManager.getInstance()
                .createReq(ApiServer.class)
                .concernHandel(map)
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
                            ToastUtil.show("关注成功");
                            ConcernModel.ConcernItem concern = mConcernAdapter.getData().get(position);
                            concern.setAlready_concern(true);
                            mConcernAdapter.notifyItemChanged(position);
                            // 发关注成功的事件通告
                            EventBus.getDefault().post(new Event.ConcernAddEvent(true));

                        }
                        Progress.dismissProcessDialog();

                    }
                });
    }

    /**
     * Replaces the data when isRefresh is true and appends it otherwise, then sets the load-more
     * state from the batch size: a null or short batch ends paging, and a full batch allows the
     * next request. For example, a refresh with 7 rows calls setNewData and then
     * loadMoreEnd(true), while a load-more with 10 rows appends them and calls loadMoreComplete.
     */
    private void showConcernList(boolean isRefresh, List<ConcernModel.ConcernItem> data) {
        int size = data == null ? 0 : data.size();
        if (isRefresh) {
            // 全新数据刷新
            mConcernAdapter.setNewData(data);
        } else {
            // 增量数据刷新
            if (size > 0) {
                // An empty batch is not appended, but it still reaches the size check below and
                // ends paging.
                mConcernAdapter.addData(data);
            }
        }
        if (size < PAGE_SIZE) {
            // 第一页如果不够一页就不显示没有更多数据布局
            mConcernAdapter.loadMoreEnd(isRefresh);
        } else {
            mConcernAdapter.loadMoreComplete();
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Unregistering together with the view stops EventBus from calling this fragment's
        // handlers once its views are gone; onCreateView registers again when the view is
        // recreated.
        EventBus.getDefault().unregister(this);
    }
}
