/*
 * Shows the love-type diary list (request type "3") around the user's stored coordinates, with
 * pull-to-refresh, paged loading, praise toggling, deletion and picture or video viewing. A
 * refresh reads location and credentials from shared preferences, asks for page 0 and replaces the
 * list; load-more reuses the same coordinates, asks for mLoadPage and appends. Every item that
 * gets displayed first passes through showDiaryList, which marks the user's own entries and picks
 * each item's layout type before the adapter is notified. mDiaryList is the list handed to
 * LoveListAdapter, so edits happen in place and are followed by a notify call. An EventBus
 * subscription, registered in onCreate and released in onDestroy, removes the entry at the
 * position carried by a LoveDeleteEvent.
 */
package com.evlalin.user.discover.love;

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
import android.widget.LinearLayout;

import com.evlalin.user.R;
import com.evlalin.user.discover.detail.DiaryDetailActivity;
import com.evlalin.user.discover.diary.DiaryEntity;
import com.evlalin.user.discover.release.VideoPlayerActivity;
import com.evlalin.user.event.Event;
import com.evlalin.user.main.MyContext;
import com.evlalin.user.okhttp.ApiServer;
import com.evlalin.user.okhttp.BaseResponse;
import com.evlalin.user.okhttp.RetrofitManager;
import com.evlalin.user.util.HorizontalDividerItemDecoration;
import com.evlalin.user.util.ToastUtil;
import com.evlalin.user.util.dialog.Dialog;
import com.evlalin.user.util.dialog.iDialogConfirmListener;
import com.evlalin.user.util.imgbrowser.ImageBrowserActivity;
import com.evlalin.user.util.progress.Progress;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.listener.OnItemClickListener;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * 发现-爱心列表界面
 */

public class LoveFragment extends Fragment {

    /**
     * Fetched once when the fragment is constructed; the stored values themselves (user_id,
     * user_token and, for list requests, lng and lat) are read at the moment each request is
     * built.
     */
    private SharedPreferences sharedPreferences = MyContext.getInstance().getSharedPreferences();

    private RecyclerView diary_recycleview;
    private SwipeRefreshLayout diary_swiperefresh;
    private LoveListAdapter mDiaryAdapter;
    private FrameLayout diary_none;
    private ImageView diary_img_none;
    private FrameLayout diary_message;
    private ImageView diary_message_prompt;
    private LinearLayout diary_filter;

    /**
     * A page shorter than this is treated as the last one: a page of 2 items ends load-more, while
     * a page of 3 leaves load-more open for the next page.
     */
    private static final int PAGE_SIZE = 3;
    private static final int REQ_FILTER = 0;//筛选用户请求码

    /**
     * This list is shared with mDiaryAdapter, and the click positions and event positions index
     * straight into it, so it should only change together with a notify call.
     */
    private List<DiaryEntity.DiaryModel.DiaryItem> mDiaryList = new ArrayList<>();
    /**
     * Next page number for load-more. A refresh fetches page 0 and the swipe handler resets this
     * to 1, so the first load-more asks for page 1 and each successful one moves it up by one (1
     * to 2, then 2 to 3).
     */
    private int mLoadPage = 1;

    /**
     * Coordinates captured by the last onDataRefresh and reused by onLoadMore, so all pages of one
     * list are requested for the same location; they stay empty until a refresh finds both values
     * stored.
     */
    private String mLongitude = "";
    private String mLatitude = "";

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Paired with the unregister in onDestroy; onCreate runs once per fragment instance, so
        // view recreation does not register the subscriber a second time.
        EventBus.getDefault().register(this);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_diary, container, false);

        // initView must run first: initData sets the empty-state image and setListener attaches to
        // the adapter and the swipe layout, and both of those are created in initView.
        initView(view);
        initData();
        setListener();

        return view;
    }

    private void initView(View view) {
        diary_swiperefresh = (SwipeRefreshLayout) view.findViewById(R.id.diary_swiperefresh);

        diary_recycleview = (RecyclerView) view.findViewById(R.id.diary_recycleview);
        diary_recycleview.setLayoutManager(new LinearLayoutManager(getActivity()));
        //分割线
        diary_recycleview.addItemDecoration(new HorizontalDividerItemDecoration.Builder(getActivity())
                .color(getResources().getColor(R.color.main_bg_color))
                .sizeResId(R.dimen.list_divider_1)
                .marginResId(R.dimen.list_divider_left_margin, R.dimen.list_divider_right_margin)
                .build());
        // The adapter is given mDiaryList itself, which is why the fragment mutates that list and
        // then calls notifyDataSetChanged instead of passing new data.
        mDiaryAdapter = new LoveListAdapter(mDiaryList);
        diary_recycleview.setAdapter(mDiaryAdapter);

        diary_none = (FrameLayout) view.findViewById(R.id.diary_none);
        diary_img_none = (ImageView) view.findViewById(R.id.diary_img_none);
    }

    private void initData() {
        // Sets the placeholder that diary_none shows, then starts the first load; if no location
        // is stored yet, onDataRefresh makes no request.
        diary_img_none.setImageResource(R.drawable.no_love_other);
        onDataRefresh();
    }

    private void setListener() {
        diary_swiperefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Back to the first page, and load-more is switched off while the refresh runs.
                // Both refresh callbacks and the no-location path switch it back on.
                mLoadPage = 1;
                mDiaryAdapter.setEnableLoadMore(false);

                onDataRefresh();
            }
        });
        // The adapter calls this when the user reaches the footer while load-more is enabled; it
        // appends page mLoadPage.
        mDiaryAdapter.setOnLoadMoreListener(new BaseQuickAdapter.RequestLoadMoreListener() {
            @Override
            public void onLoadMoreRequested() {
                onLoadMore();
            }
        });

        // The tapped position indexes mDiaryList directly and is passed to the detail screen along
        // with source "love"; onLoveDeleteEvent removes an entry using a position from the same
        // index space.
        diary_recycleview.addOnItemTouchListener(new OnItemClickListener() {
            @Override
            public void onSimpleItemClick(BaseQuickAdapter adapter, View view, int position) {
                Intent intent = new Intent(getActivity(), DiaryDetailActivity.class);
                intent.putExtra("id", mDiaryList.get(position).getDy_id());
                intent.putExtra("source", "love");
                intent.putExtra("position", position);
                getActivity().startActivity(intent);
            }
        });

        mDiaryAdapter.setOnItemChildClickListener(new BaseQuickAdapter.OnItemChildClickListener() {
            @Override
            public void onItemChildClick(BaseQuickAdapter adapter, View view, final int position) {
                switch (view.getId()) {
                    case R.id.item_diary_image_layout://查看图片
                    case R.id.item_diary_album_layout://查看图集
                        // Both picture layouts open the browser with every picture of the diary,
                        // turning each stored relative path into a full address by prefixing the
                        // static host; the browser always starts at index 0, whichever picture was
                        // tapped.
                        List<String> albumList = new ArrayList<>();
                        for (int i = 0; i < mDiaryList.get(position).getDy_detail_pic().size(); i++) {
                            String pic = mDiaryList.get(position).getDy_detail_pic().get(i).getPic();
                            //用于图片浏览Viewpager展示用的列表
                            albumList.add("http://static.example" + pic);
                        }
                        Intent intent = new Intent(getActivity(), ImageBrowserActivity.class);
                        intent.putExtra("position", 0);
                        intent.putExtra("albums", (Serializable) albumList);
                        intent.putExtra("source", "network");
                        startActivity(intent);
                        //自己添加的转场动画
                        getActivity().overridePendingTransition(R.anim.zoom_enter, 0);
                        break;
                    case R.id.item_diary_praise_img://点赞
                        // The request is started first and the progress dialog right after;
                        // praiseHandle closes the dialog on both success and error, so each tap
                        // opens and closes one dialog.
                        praiseHandle(mDiaryList.get(position).getDy_id(), position);
                        Progress.showProcessDialog(getActivity());
                        break;
                    case R.id.item_diary_video_layout://播放视频
                        Intent videoInt = new Intent(getActivity(), VideoPlayerActivity.class);
                        videoInt.putExtra("uri", mDiaryList.get(position).getDy_video());
                        videoInt.putExtra("screen", mDiaryList.get(position).getDy_video_pic());
                        startActivity(videoInt);
                        break;
                    case R.id.item_diary_delete://删除
                        // Deletion only runs after the user confirms; position is final so the
                        // confirm listener uses the row index captured at tap time.
                        Dialog.showDialog(getActivity(), "确定删除吗？", null, new iDialogConfirmListener() {
                            @Override
                            public void onClick() {
                                diaryDelete(mDiaryList.get(position).getDy_id(), position);
                                Progress.showProcessDialog(getActivity());
                            }
                        });
                        break;
                }
            }
        });
    }

    /**
     * Runs on the main thread because it touches the adapter and views. The size check stops an
     * empty list from being indexed, but the event's position must still lie inside the current
     * list, or remove throws IndexOutOfBoundsException. The empty view appears once the last entry
     * is gone.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onLoveDeleteEvent(Event.LoveDeleteEvent event) {
        if (event.isDelete()) {
            if (mDiaryList.size() > 0) {
                mDiaryList.remove(event.getPosition());
                mDiaryAdapter.notifyDataSetChanged();
                if (mDiaryList.size() == 0) {
                    diary_none.setVisibility(View.VISIBLE);
                }
            }
        }
    }

    //发送消息、筛选条件
    private View getHeaderView() {
        // Inflated against the RecyclerView's parent with attachToRoot false, so the layout params
        // resolve but the header is returned unattached.
        View view = getLayoutInflater().inflate(R.layout.header_diary_filter, (ViewGroup) diary_recycleview.getParent(), false);

        diary_filter = (LinearLayout) view.findViewById(R.id.diary_filter);
        diary_message = (FrameLayout) view.findViewById(R.id.diary_message);
        diary_message_prompt = (ImageView) view.findViewById(R.id.diary_message_prompt);

        return view;
    }

    /**
     * 列表刷新
     */
    private void onDataRefresh() {
        // Location is read again on every refresh; both lng and lat must be non-empty or no
        // request is made at all.
        mLongitude = sharedPreferences.getString("lng", "");
        mLatitude = sharedPreferences.getString("lat", "");
        if (!mLatitude.equals("") && !mLongitude.equals("")) {
            Map<String,String> map = new HashMap<>();
            map.put("u_id", sharedPreferences.getString("user_id", ""));
            map.put("token", sharedPreferences.getString("user_token", ""));
            map.put("lng", mLongitude);// 用户位置坐标
            map.put("lat", mLatitude);
            map.put("type", "3");
            // A refresh asks for page 0 whatever mLoadPage holds, so the initial load and
            // pull-to-refresh both start from the top.
            map.put("page", "0");

            // Network work runs on the io scheduler, and the callbacks come back on the main
            // thread because they update views and the adapter.
            RetrofitManager.getInstance().createReq(ApiServer.class).queryDiaryList(map)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribeOn(Schedulers.io())
                    .subscribe(new Subscriber<DiaryEntity>() {
                        @Override
                        public void onCompleted() {
                        }

                        @Override
                        public void onError(Throwable e) {
                            // On a network failure the current list is kept as it is; the spinner
                            // stops and load-more is switched back on.
                            mDiaryAdapter.setEnableLoadMore(true);
                            diary_swiperefresh.setRefreshing(false);
                        }

                        @Override
                        public void onNext(DiaryEntity diaryEntity) {
                            if (diaryEntity.getStatus().equals("success")) {
                                if (diaryEntity.getData().getDiary().size() > 0) {
                                    // A non-empty success replaces the list: clearing first means
                                    // the addAll in showDiaryList starts from an empty list rather
                                    // than appending to old entries.
                                    mDiaryList.clear();
                                    showDiaryList(true, diaryEntity.getData().getDiary());

                                    diary_none.setVisibility(View.GONE);
                                } else {
                                    // An empty success and a non-success status both clear the
                                    // list and show the empty view, so no stale entries remain
                                    // after a refresh.
                                    mDiaryList.clear();
                                    mDiaryAdapter.notifyDataSetChanged();

                                    diary_none.setVisibility(View.VISIBLE);
                                }
                            } else {
                                mDiaryList.clear();
                                mDiaryAdapter.notifyDataSetChanged();

                                diary_none.setVisibility(View.VISIBLE);
                            }

                            // Reached after every response branch; showDiaryList has already
                            // settled the footer for the new data, and load-more is switched back
                            // on here.
                            mDiaryAdapter.setEnableLoadMore(true);
                            diary_swiperefresh.setRefreshing(false);
                        }
                    });
        } else {
            // No stored location: nothing is fetched and the list is left unchanged, but the
            // refreshing state is still released so the spinner does not hang.
            mDiaryAdapter.setEnableLoadMore(true);
            diary_swiperefresh.setRefreshing(false);
        }
    }

    private void onLoadMore() {
        Map<String,String> map = new HashMap<>();
        map.put("u_id", sharedPreferences.getString("user_id", ""));
        map.put("token", sharedPreferences.getString("user_token", ""));
        // Uses the coordinates saved by the last refresh instead of reading preferences again, so
        // each page matches the list it extends.
        map.put("lng", mLongitude);// 用户位置坐标
        map.put("lat", mLatitude);
        map.put("type", "3");
        map.put("page", mLoadPage+"");

        RetrofitManager.getInstance().createReq(ApiServer.class).queryDiaryList(map)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe(new Subscriber<DiaryEntity>() {
                    @Override
                    public void onCompleted() {
                    }

                    @Override
                    public void onError(Throwable e) {
                        mDiaryAdapter.loadMoreFail();
                    }

                    @Override
                    public void onNext(DiaryEntity diaryEntity) {
                        if (diaryEntity.getStatus().equals("success")) {
                            // mLoadPage advances only on a success status, so a failed page is
                            // requested again on retry. An empty success still passes through
                            // showDiaryList, where a size of 0 is below PAGE_SIZE and ends
                            // load-more.
                            mLoadPage++;
                            showDiaryList(false, diaryEntity.getData().getDiary());
                        } else {
                            mDiaryAdapter.loadMoreFail();
                        }
                    }
                });
    }

    /**
     * 删除
     * @param diaryId
     * @param position
     */
    private void diaryDelete(String diaryId, final int position) {
        Map<String,String> map = new HashMap<>();
        map.put("dy_id", diaryId);
        map.put("u_id", sharedPreferences.getString("user_id", ""));
        map.put("token", sharedPreferences.getString("user_token", ""));

        RetrofitManager.getInstance().createReq(ApiServer.class).diaryDelete(map)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe(new Subscriber<BaseResponse>() {
                    @Override
                    public void onCompleted() {
                    }

                    @Override
                    public void onError(Throwable e) {
                        // The progress dialog opened by the confirm listener is closed on the
                        // error path as well as in onNext.
                        Progress.dismissProcessDialog();
                    }

                    @Override
                    public void onNext(BaseResponse response) {
                        // Only a success status removes the row at the captured position; any
                        // other status just closes the dialog and leaves the list unchanged.
                        if (response.getStatus().equals("success")) {
                            ToastUtil.show("删除成功");
                            mDiaryAdapter.getData().remove(position);
                            mDiaryAdapter.notifyDataSetChanged();
                            if (mDiaryAdapter.getData().size() == 0) {
                                diary_none.setVisibility(View.VISIBLE);
                            }
                        }

                        Progress.dismissProcessDialog();
                    }
                });
    }

    /**
     * 点赞操作
     * @param id
     * @param position
     */
    private void praiseHandle(String id, final int position) {
        Map<String,String> praiseMap = new HashMap<>();
        praiseMap.put("dy_id", id);
        praiseMap.put("u_id", sharedPreferences.getString("user_id", ""));
        praiseMap.put("token", sharedPreferences.getString("user_token", ""));

        RetrofitManager.getInstance().createReq(ApiServer.class).praiseHandel(praiseMap)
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
                            // Toggles the local item instead of fetching it again, where
                            // is_support "2" means already praised. Example: "2" with a count of
                            // "5" becomes "1" with "4", and "1" with "5" becomes "2" with "6".
                            // Integer.valueOf needs dy_support_num to be a plain integer string.
                            DiaryEntity.DiaryModel.DiaryItem list = mDiaryAdapter.getData().get(position);
                            if (list.getIs_support().equals("2")) {
                                list.setIs_support("1");
                                int praise = Integer.valueOf(list.getDy_support_num()) - 1;
                                list.setDy_support_num(praise + "");
                            } else {
                                list.setIs_support("2");
                                int praise = Integer.valueOf(list.getDy_support_num()) + 1;
                                list.setDy_support_num(praise + "");
                            }
                            mDiaryAdapter.notifyDataSetChanged();
                        }

                        Progress.dismissProcessDialog();
                    }
                });
    }

    /**
     * Prepares each raw item before the adapter sees it: setSelf decides whether the delete button
     * is shown, and setType selects one of the four row layouts. The page is then appended and the
     * load-more footer is settled according to the page size.
     */
    private void showDiaryList(boolean isRefresh, List<DiaryEntity.DiaryModel.DiaryItem> data) {
        for (int i = 0; i < data.size(); i++) {
            //是否为登录用户的日记
            if (data.get(i).getU_id().equals(sharedPreferences.getString("user_id", ""))) {
                data.get(i).setSelf(true);
            } else {
                data.get(i).setSelf(false);
            }
            //日记类型：1纯文字；2图片；3视频
            if (data.get(i).getDy_type().equals("1")) {
                data.get(i).setType(DiaryEntity.DIARY_TEXT);
            } else if (data.get(i).getDy_type().equals("3")) {
                data.get(i).setType(DiaryEntity.DIARY_VIDEO);
            } else if (data.get(i).getDy_type().equals("2")) {
                // Picture diaries are split by count: two or more pictures use the album grid and
                // exactly one uses the sized single image; with no pictures, or with a dy_type
                // other than 1, 2 or 3, no type is set here.
                if (data.get(i).getDy_detail_pic().size() > 1) {
                    data.get(i).setType(DiaryEntity.DIARY_ALBUM);
                } else if (data.get(i).getDy_detail_pic().size() == 1) {
                    data.get(i).setType(DiaryEntity.DIARY_IMAGE);
                }
            }
        }

        // Appends rather than replaces: a refresh has already cleared mDiaryList, and load-more
        // keeps the entries already shown.
        mDiaryList.addAll(data);
        mDiaryAdapter.notifyDataSetChanged();
        if (data.size() < PAGE_SIZE) {
            // loadMoreEnd takes isRefresh, so a short first page hides the end-of-list footer
            // (true), while a short page from load-more leaves it visible as the end marker
            // (false).
            mDiaryAdapter.loadMoreEnd(isRefresh);
        } else {
            mDiaryAdapter.loadMoreComplete();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }
}
