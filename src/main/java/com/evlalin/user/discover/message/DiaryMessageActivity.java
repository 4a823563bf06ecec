/*
 * Shows the signed-in user's diary messages as a paged list with pull-to-refresh, load-more,
 * per-item delete and clear-all. initView builds the RecyclerView and adapter, processLogic fires
 * the first request, and setListener wires each gesture to onDataRefresh, onDataLoadMore,
 * deleteMessage or clearAllMessage. Each request reads the user id and token from shared
 * preferences, runs on the io scheduler and handles its reply on the main thread. The reply
 * handler updates the adapter's data and toggles the empty-state view diary_none. mLoadPage is the
 * paging cursor shared by refresh and load-more, and showMessageList decides from the page size
 * whether more pages may exist.
 */
package com.evlalin.user.discover.message;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evlalin.user.R;
import com.evlalin.user.discover.detail.DiaryDetailActivity;
import com.evlalin.user.main.BaseActivity;
import com.evlalin.user.main.MyContext;
import com.evlalin.user.okhttp.ApiServer;
import com.evlalin.user.okhttp.BaseResponse;
import com.evlalin.user.okhttp.RetrofitManager;
import com.evlalin.user.util.HorizontalDividerItemDecoration;
import com.evlalin.user.util.dialog.Dialog;
import com.evlalin.user.util.dialog.iDialogConfirmListener;
import com.evlalin.user.util.progress.Progress;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.listener.OnItemClickListener;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * 消息
 */

public class DiaryMessageActivity extends BaseActivity {
    private LinearLayout diary_back;
    private TextView diary_clear_all;
    private SwipeRefreshLayout diary_swiperefresh;
    private RecyclerView diary_recycleview;
    /**
     * Empty-state layer; refresh, clear-all and delete set it visible when the list ends up with
     * no items, and only a refresh with items hides it again.
     */
    private FrameLayout diary_none;

    /**
     * Owns the list data; refresh, clear and delete change getData() in place and then call
     * notifyDataSetChanged so the rows match.
     */
    private DiaryMessageAdapter mDiaryAdapter;

    /**
     * Read once, through the MyContext singleton, when the activity is constructed; each request
     * looks up "user_id" and "user_token" at call time, so it sends whatever values are stored at
     * that moment.
     */
    private SharedPreferences sharedPreferences = MyContext.getInstance().getSharedPreferences();
    /**
     * A page shorter than this is taken as the last one: a reply of 7 items ends load-more, while
     * a reply of 10 keeps it open for another page.
     */
    private static final int PAGE_SIZE = 10;
    /**
     * Next page number for load-more; starts at 1 because a refresh always fetches page 0.
     */
    private int mLoadPage = 1;

    @Override
    protected void initView(Bundle savedInstanceState) {
        setContentView(R.layout.activity_diary_message);
        diary_back = (LinearLayout) this.findViewById(R.id.diary_back);
        diary_clear_all = (TextView) this.findViewById(R.id.diary_clear_all);
        diary_swiperefresh = (SwipeRefreshLayout) this.findViewById(R.id.diary_swiperefresh);
        diary_recycleview = (RecyclerView) this.findViewById(R.id.diary_recycleview);
        // A vertical list with a thin divider between rows, inset by the left and right margin
        // dimensions.
        diary_recycleview.setLayoutManager(new LinearLayoutManager(this));
        diary_recycleview.addItemDecoration(new HorizontalDividerItemDecoration.Builder(this)
                .color(getResources().getColor(R.color.main_bg_color)).sizeResId(R.dimen.list_divider_1)
                .marginResId(R.dimen.list_divider_left_margin, R.dimen.list_divider_right_margin)
                .build());
        mDiaryAdapter = new DiaryMessageAdapter();
        diary_recycleview.setAdapter(mDiaryAdapter);

        diary_none = (FrameLayout) this.findViewById(R.id.diary_none);
    }

    @Override
    protected void processLogic(Bundle savedInstanceState) {
        // The reply is delivered on the main thread, so it cannot be handled before
        // showProcessDialog in this same call has run and shown the dialog that the reply then
        // dismisses.
        onDataRefresh();
        showProcessDialog();
    }

    @Override
    protected void setListener() {
        //返回
        diary_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        //下拉刷新
        diary_swiperefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Resets the cursor so the next load-more follows the page 0 that this refresh
                // fetches; load-more stays off until onDataRefresh turns it back on in onNext or
                // onError.
                mLoadPage = 1;
                mDiaryAdapter.setEnableLoadMore(false);
                onDataRefresh();
            }
        });
        //全部清空
        diary_clear_all.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The confirmation dialog appears only when there is something to clear; on an
                // empty list the tap does nothing.
                if (mDiaryAdapter.getData().size() > 0) {
                    Dialog.showDialog(DiaryMessageActivity.this, "是否全部清空", null, new iDialogConfirmListener() {
                        @Override
                        public void onClick() {
                            // clearAllMessage dismisses the progress dialog when its reply
                            // arrives, whether it succeeded or failed.
                            clearAllMessage();
                            showProcessDialog();
                        }
                    });
                }
            }
        });
        //item点击
        diary_recycleview.addOnItemTouchListener(new OnItemClickListener() {
            @Override
            public void onSimpleItemClick(BaseQuickAdapter adapter, View view, int position) {
                // position indexes the adapter's data list; the detail screen gets the diary id of
                // that row along with fixed source and position extras.
                List<DiaryMessageEntity.MessageItem> lists = adapter.getData();
                Intent it = new Intent();
                it.setClass(DiaryMessageActivity.this, DiaryDetailActivity.class);
                it.putExtra("id", lists.get(position).getDy_id());
                it.putExtra("source","");
                it.putExtra("position",0);
                startActivity(it);
            }
        });
        //删除操作
        mDiaryAdapter.setOnDeleteListener(new DiaryMessageAdapter.OnDeleteListener() {
            @Override
            public void onDelete(View view, final DiaryMessageEntity.MessageItem message, final int position) {
                Dialog.showDialog(DiaryMessageActivity.this, "是否删除该则评论？", null, new iDialogConfirmListener() {
                    @Override
                    public void onClick() {
                        // position is the index the adapter found with indexOf when the delete
                        // button was tapped; deleteMessage reads that row's c_id from it.
                        deleteMessage(position);
                        showProcessDialog();
                    }
                });
            }
        });
        //加载更多
        mDiaryAdapter.setOnLoadMoreListener(new BaseQuickAdapter.RequestLoadMoreListener() {
            @Override
            public void onLoadMoreRequested() {
                onDataLoadMore();
            }
        });
    }

    /**
     * 数据刷新
     */
    private void onDataRefresh() {
        // Refresh always requests page "0", whatever mLoadPage holds, and its reply replaces the
        // whole list.
        Map<String, String> params = new HashMap<>();
        params.put("u_id", sharedPreferences.getString("user_id", ""));
        params.put("token", sharedPreferences.getString("user_token", ""));
        params.put("page", "0");
        RetrofitManager.getInstance().createReq(ApiServer.class).queryDiaryMessage(params)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe(new Subscriber<DiaryMessageEntity>() {
                    @Override
                    public void onCompleted() {
                    }

                    @Override
                    public void onError(Throwable e) {
                        // On a network or parse error the current list stays as it was; only the
                        // spinner, load-more and progress dialog are reset.
                        mDiaryAdapter.setEnableLoadMore(true);
                        diary_swiperefresh.setRefreshing(false);
                        Progress.dismissProcessDialog();
                    }

                    @Override
                    public void onNext(DiaryMessageEntity response) {
                        // Only status "success" with at least one item fills the list; an empty
                        // data list or any other status clears the rows and shows diary_none.
                        if (response.getStatus().equals("success")) {
                            if (response.getData().size() > 0) {
                                showMessageList(true, response.getData());
                                diary_none.setVisibility(View.GONE);
                            } else {
                                mDiaryAdapter.getData().clear();
                                mDiaryAdapter.notifyDataSetChanged();
                                diary_none.setVisibility(View.VISIBLE);
                            }
                        } else {
                            mDiaryAdapter.getData().clear();
                            mDiaryAdapter.notifyDataSetChanged();
                            diary_none.setVisibility(View.VISIBLE);
                        }
                        // These three resets run after every reply, so the swipe spinner stops and
                        // load-more is re-enabled whatever the outcome.
                        mDiaryAdapter.setEnableLoadMore(true);
                        diary_swiperefresh.setRefreshing(false);
                        Progress.dismissProcessDialog();
                    }
                });
    }

    /**
     * 加载更多
     */
    private void onDataLoadMore() {
        Map<String, String> params = new HashMap<>();
        params.put("u_id", sharedPreferences.getString("user_id", ""));
        params.put("token", sharedPreferences.getString("user_token", ""));
        // Sends the current cursor: after a refresh of page 0, the first load-more asks for page
        // "1".
        params.put("page", "" + mLoadPage);
        RetrofitManager.getInstance().createReq(ApiServer.class).queryDiaryMessage(params)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe(new Subscriber<DiaryMessageEntity>() {
                    @Override
                    public void onCompleted() {
                    }

                    @Override
                    public void onError(Throwable e) {
                        // loadMoreFail lets the user retry; mLoadPage is unchanged, so the retry
                        // asks for the same page.
                        mDiaryAdapter.loadMoreFail();
                    }

                    @Override
                    public void onNext(DiaryMessageEntity response) {
                        if (response.getStatus().equals("success")) {
                            // The cursor advances only on success: with mLoadPage at 1, page "1"
                            // is sent and a success moves it to 2.
                            mLoadPage++;
                            showMessageList(false, response.getData());
                        } else {
                            mDiaryAdapter.loadMoreFail();
                        }
                    }
                });
    }

    /**
     * 清空消息
     */
    private void clearAllMessage() {
        // Asks the server to remove all of this user's messages; the local list is emptied only
        // after the server reports success.
        Map<String, String> params = new HashMap<>();
        params.put("u_id", sharedPreferences.getString("user_id", ""));
        params.put("token", sharedPreferences.getString("user_token", ""));
        RetrofitManager.getInstance().createReq(ApiServer.class).
                diaryMessageClear(params).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe(new Subscriber<BaseResponse>() {
                    @Override
                    public void onCompleted() {
                    }

                    @Override
                    public void onError(Throwable e) {
                        dismissProcessDialog();
                    }

                    @Override
                    public void onNext(BaseResponse response) {
                        // On any status other than success the list is left untouched and only the
                        // progress dialog is dismissed.
                        if (response.getStatus().equals("success")) {
                            showToast("清除成功");
                            mDiaryAdapter.getData().clear();
                            mDiaryAdapter.notifyDataSetChanged();
                            diary_none.setVisibility(View.VISIBLE);
                        }
                        dismissProcessDialog();
                    }
                });
    }

    /**
     * 删除消息
     *
     * @param position 删除的位置
     */
    private void deleteMessage(final int position) {
        Map<String, String> params = new HashMap<>();
        params.put("u_id", sharedPreferences.getString("user_id", ""));
        params.put("token", sharedPreferences.getString("user_token", ""));
        // The comment id is taken from the row at position now, before the request is sent.
        params.put("c_id", mDiaryAdapter.getData().get(position).getC_id());
        RetrofitManager.getInstance().createReq(ApiServer.class).
                diaryMessageDelete(params).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe(new Subscriber<BaseResponse>() {
                    @Override
                    public void onCompleted() {
                    }

                    @Override
                    public void onError(Throwable e) {
                        dismissProcessDialog();
                    }

                    @Override
                    public void onNext(BaseResponse response) {
                        if (response.getStatus().equals("success")) {
                            showToast("删除成功");
                            // Removes the local entry at the index given by the caller only after
                            // the server confirmed the delete; the empty view is shown once the
                            // last row is gone.
                            mDiaryAdapter.getData().remove(position);
                            mDiaryAdapter.notifyDataSetChanged();
                            if (mDiaryAdapter.getData().size() == 0) {
                                diary_none.setVisibility(View.VISIBLE);
                            }
                        }
                        dismissProcessDialog();
                    }
                });
    }

    /**
     * 展示数据
     *
     * @param isRefresh 是否刷新
     */
    private void showMessageList(boolean isRefresh, List<DiaryMessageEntity.MessageItem> data) {
        // A null list counts as zero items, so it ends load-more instead of failing.
        final int size = data == null ? 0 : data.size();
        if (isRefresh) {
            // A refresh replaces the adapter's list with the new page, while load-more appends and
            // skips an empty page.
            mDiaryAdapter.setNewData(data);
        } else {
            if (size > 0) {
                mDiaryAdapter.addData(data);
            }
        }
        // A short page ends paging, with the flag true only after a refresh; a full page completes
        // this load so reaching the bottom again requests the next page.
        if (size < PAGE_SIZE) {
            mDiaryAdapter.loadMoreEnd(isRefresh);
        } else {
            mDiaryAdapter.loadMoreComplete();
        }
    }
}
