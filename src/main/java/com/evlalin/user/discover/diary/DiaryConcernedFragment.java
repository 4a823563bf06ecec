/*
 * Shows a paged, filterable list of diary entries, mostly in a RecyclerView with a filter header,
 * and handles taps on each entry to open details, pictures or video, or to praise, delete or
 * follow. onCreateView runs initView, initData and setListener in that order. initView inflates
 * the header that supplies diary_filter, which setListener then needs. onDataRefresh replaces the
 * list with page "0" and onLoadMore appends page mLoadPage; both fill the shared mDiaryList
 * through showDiaryList. The filter round trip through DiaryFilterActivity updates the filter
 * fields and triggers a fresh refresh.
 */
package com.evlalin.user.discover.diary;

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
import com.evlalin.user.discover.release.VideoPlayerActivity;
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

import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class DiaryConcernedFragment extends Fragment {

    /**
     * Process-wide preferences from the MyContext singleton; they supply the stored "lng", "lat",
     * "user_id" and "user_token" values read before every request.
     */
    private SharedPreferences sharedPreferences = MyContext.getInstance().getSharedPreferences();

    //日记列表相关
    private SwipeRefreshLayout diary_swiperefresh;
    private RecyclerView diary_recycleview;
    private DiaryListAdapter mDiaryAdapter;
    /**
     * Backing list for mDiaryAdapter. The handlers below index it and mDiaryAdapter.getData() with
     * the same adapter position, so both must stay in step.
     */
    private List<DiaryEntity.DiaryModel.DiaryItem> mDiaryList = new ArrayList<>();
    private FrameLayout diary_message;
    private LinearLayout diary_filter;
    private ImageView diary_message_prompt;

    //日记列表相关
    private int mLoadPage = 1;
    /**
     * Threshold for deciding that a page is the last one: any response with fewer than three
     * entries ends load-more in showDiaryList.
     */
    private static final int PAGE_SIZE = 3;

    //无数据提示
    private FrameLayout diary_none;
    private ImageView diary_img_none;

    //经纬度
    private String mLongitude = "";
    /**
     * Filled only by onDataRefresh. onLoadMore sends these values as they are, so every load-more
     * uses the location read at the last refresh.
     */
    private String mLatitude = "";

    //加入筛选相关参数
    private final static int REQ_FILTER = 0;
    /**
     * Current filter values sent with every list request; the defaults here (ages 18 to 40) also
     * serve as the fallbacks in onActivityResult.
     */
    private String mFilterSex = "0";
    private String mFilterConcern = "1";
    private int mFilterAge1 = 18;
    private int mFilterAge2 = 40;

    /**
     * 页面创建调用
     */
    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_diary, container, false);
        // initView must run before setListener, because getHeaderView (called from initView) is
        // what assigns diary_filter, which setListener dereferences.
        initView(view);
        initData();
        setListener();
        return view;
    }

    /**
     * ui初始化
     */
    private void initView(View view) {
        //swipe
        diary_swiperefresh = (SwipeRefreshLayout) view.findViewById(R.id.diary_swiperefresh);

        //recycleview
        diary_recycleview = (RecyclerView) view.findViewById(R.id.diary_recycleview);
        // A vertical LinearLayoutManager, plus a divider drawn in the page background colour with
        // left and right margins from dimension resources.
        diary_recycleview.setLayoutManager(new LinearLayoutManager(getActivity()));
        //设置divider
        RecyclerView.ItemDecoration itemDecoration = new HorizontalDividerItemDecoration.Builder(getActivity())
                .color(getResources().getColor(R.color.main_bg_color))
                .sizeResId(R.dimen.list_divider_1)
                .marginResId(R.dimen.list_divider_left_margin,R.dimen.list_divider_right_margin)
                .build();
        diary_recycleview.addItemDecoration(itemDecoration);
        //adapter
        mDiaryAdapter = new DiaryListAdapter(mDiaryList);
        diary_recycleview.setAdapter(mDiaryAdapter);
        // The header carries the filter and message views, so it is inflated and attached here,
        // before any data arrives.
        mDiaryAdapter.addHeaderView(getHeaderView());

        diary_none = (FrameLayout) view.findViewById(R.id.diary_none);
        diary_img_none = (ImageView) view.findViewById(R.id.diary_img_none);
    }

    /**
     * 数据初始化
     */
    private void initData() {
        // Sets the empty-state picture before the first load, so diary_none is ready if the server
        // returns no entries.
        diary_img_none.setImageResource(R.drawable.no_diary_other);

        //调用接口加载日记列表
        onDataRefresh();
    }

    /**
     * 设置事件监听器
     */
    private void setListener() {
        //刷新监听
        diary_swiperefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // The next load-more after a pull-to-refresh asks for page 1.
                mLoadPage = 1;
                //关闭上拉加载
                mDiaryAdapter.setEnableLoadMore(false);
                onDataRefresh();
            }
        });

        //筛选
        diary_filter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Hands the current filter to the filter screen. The request code REQ_FILTER
                // routes its answer back to onActivityResult.
                Intent intent = new Intent(getActivity(), DiaryFilterActivity.class);
                intent.putExtra("sex", mFilterSex);
                intent.putExtra("concern", mFilterConcern);
                intent.putExtra("age1", mFilterAge1);
                intent.putExtra("age2", mFilterAge2);
                startActivityForResult(intent, REQ_FILTER);
            }
        });

        //上拉加载监听
        mDiaryAdapter.setOnLoadMoreListener(new BaseQuickAdapter.RequestLoadMoreListener() {
            @Override
            public void onLoadMoreRequested() {
                onLoadMore();
            }
        });

        //点击item进入日记详情
        diary_recycleview.addOnItemTouchListener(new OnItemClickListener() {
            @Override
            public void onSimpleItemClick(BaseQuickAdapter adapter, View view, int position) {
                // Reads the entry through the adapter's data. The detail screen gets the diary id,
                // a "diary" source tag and the tapped position.
                List<DiaryEntity.DiaryModel.DiaryItem> diaryList = adapter.getData();
                Intent intent = new Intent(getActivity(), DiaryDetailActivity.class);
                intent.putExtra("id", diaryList.get(position).getDy_id());
                intent.putExtra("source", "diary");
                intent.putExtra("position", position);
                // Started through the activity, not the fragment, so no result comes back here.
                getActivity().startActivity(intent);
            }
        });

        //点击子元素事件监听
        mDiaryAdapter.setOnItemChildClickListener(new BaseQuickAdapter.OnItemChildClickListener() {
            @Override
            public void onItemChildClick(BaseQuickAdapter adapter, View view, final int position) {
                switch (view.getId()) {
                    case R.id.item_diary_album_layout:
                    case R.id.item_diary_image_layout:
                        //先获得图片列表,点击查看大图
                        List<String> albumList = new ArrayList<>();
                        // Builds full picture addresses by putting a fixed host prefix in front of
                        // each relative path in dy_detail_pic. An entry with two pictures yields a
                        // two-element list.
                        for (int i = 0; i < mDiaryList.get(position).getDy_detail_pic().size(); i++) {
                            String pic = mDiaryList.get(position).getDy_detail_pic().get(i).getPic();
                            albumList.add("http://images.example" + pic);
                        }

                        // The browser always opens at index 0, whichever picture was tapped. The
                        // cast is needed because putExtra takes a Serializable, and List itself is
                        // not one.
                        Intent intent = new Intent(getActivity(),ImageBrowserActivity.class);
                        intent.putExtra("position",0);
                        intent.putExtra("albums", (Serializable) albumList);
                        intent.putExtra("source","network");
                        startActivity(intent);
                        getActivity().overridePendingTransition(R.anim.zoom_enter, 0);
                        break;
                    case R.id.item_diary_video_layout:
                        //播放视频
                        Intent videoInt = new Intent(getActivity(),VideoPlayerActivity.class);
                        // Passes the entry's video address and its preview image so the player can
                        // show the picture before playback.
                        videoInt.putExtra("uri",mDiaryList.get(position).getDy_video());
                        videoInt.putExtra("screen",mDiaryList.get(position).getDy_video_pic());
                        startActivity(videoInt);
                        break;
                    case R.id.item_diary_praise_img:
                        //处理点赞相关操作
                        praiseHandle(mDiaryList.get(position).getDy_id(), position);
                        // The progress dialog is shown after the request is issued. Both onNext
                        // and onError in praiseHandle dismiss it, and the same pairing holds for
                        // delete and follow.
                        Progress.showProcessDialog(getActivity());
                        break;
                    case R.id.item_diary_delete:
                        //删除日记
                        Dialog.showDialog(getActivity(), "确定删除吗？", null, new iDialogConfirmListener() {
                            @Override
                            public void onClick() {
                                // position is captured as final at tap time and reused when the
                                // confirm button is pressed, so the list must not change between
                                // the two.
                                diaryDelete(mDiaryList.get(position).getDy_id(), position);
                                Progress.showProcessDialog(getActivity());
                            }
                        });
                        break;
                    case R.id.item_diary_concern_btn:
                        //处理关注相关流程
                        concernHandle(mDiaryList.get(position).getU_id(), position);
                        Progress.showProcessDialog(getActivity());
                        break;
                }
            }
        });
    }

    /**
     * 初始化header的view
     */
    private View getHeaderView() {
        // Inflated against the RecyclerView's parent for layout parameters but not attached
        // (false), since the adapter adds it as a header. It also stores the header's child views
        // in fields for setListener.
        View view = getLayoutInflater().inflate(R.layout.header_diary_filter, (ViewGroup) diary_recycleview.getParent(), false);
        diary_filter = (LinearLayout) view.findViewById(R.id.diary_filter);
        diary_message = (FrameLayout) view.findViewById(R.id.diary_message);
        diary_message_prompt = (ImageView) view.findViewById(R.id.diary_message_prompt);
        return view;
    }


    /**
     * 刷新日记
     */
    private void onDataRefresh() {
        // Location is reread from preferences on every refresh, so a newly stored position takes
        // effect at the next refresh or filter change.
        mLongitude = sharedPreferences.getString("lng", "");
        mLatitude = sharedPreferences.getString("lat", "");

        // Without both coordinates no request is sent. Only the spinner and load-more are reset,
        // and the current list stays as it is.
        if (!mLatitude.equals("") && !mLongitude.equals("")){
            Map<String, String> map = new HashMap<String, String>();
            map.put("u_id", sharedPreferences.getString("user_id", ""));
            map.put("token", sharedPreferences.getString("user_token", ""));
            map.put("lng", mLongitude);
            map.put("lat", mLatitude);
            map.put("type", "2");
            map.put("sex", mFilterSex);
            map.put("concern", mFilterConcern);
            map.put("age1", mFilterAge1 + "");
            map.put("age2", mFilterAge2 + "");
            // A refresh always asks for page "0". The swipe listener and a new filter result reset
            // mLoadPage to 1, so the first load-more after it asks for page "1".
            map.put("page", "0");

            // The request runs on the io scheduler and its callbacks are delivered on the main
            // thread, so onNext and onError can touch views directly.
            RetrofitManager.getInstance().createReq(ApiServer.class)
                    .queryDiaryList(map)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribeOn(Schedulers.io())
                    .subscribe(new Subscriber<DiaryEntity>() {
                        @Override
                        public void onCompleted() {

                        }

                        @Override
                        public void onError(Throwable e) {
                            // On a network error the old list stays visible. The spinner stops and
                            // load-more is re-enabled so the user can retry.
                            mDiaryAdapter.setEnableLoadMore(true);
                            diary_swiperefresh.setRefreshing(false);
                        }

                        @Override
                        public void onNext(DiaryEntity diaryEntity) {
                            if (diaryEntity.getStatus().equals("success")) {
                                // A successful response with entries clears the list first,
                                // because showDiaryList only appends. An empty successful response
                                // and a non-success status both clear the list and show
                                // diary_none.
                                if (diaryEntity.getData().getDiary().size() > 0) {
                                    mDiaryList.clear();
                                    showDiaryList(true, diaryEntity.getData().getDiary());
                                    diary_none.setVisibility(View.GONE);
                                } else {
                                    mDiaryList.clear();
                                    mDiaryAdapter.notifyDataSetChanged();
                                    diary_none.setVisibility(View.VISIBLE);
                                }
                            } else {
                                mDiaryList.clear();
                                mDiaryAdapter.notifyDataSetChanged();
                                diary_none.setVisibility(View.VISIBLE);
                            }
                            // These two calls run after every onNext branch; they undo the
                            // setEnableLoadMore(false) and the refresh spinner started by the
                            // swipe listener.
                            mDiaryAdapter.setEnableLoadMore(true);
                            diary_swiperefresh.setRefreshing(false);
                        }
                    });
        } else {
            mDiaryAdapter.setEnableLoadMore(true);
            diary_swiperefresh.setRefreshing(false);
        }
    }

    /**
     * 加载更多日记
     */
    private void onLoadMore() {
        Map<String, String> map = new HashMap<String, String>();
        map.put("u_id", sharedPreferences.getString("user_id", ""));
        map.put("token", sharedPreferences.getString("user_token", ""));
        map.put("lng", mLongitude);
        map.put("lat", mLatitude);
        map.put("type", "2");
        map.put("sex", mFilterSex);
        map.put("concern", mFilterConcern);
        map.put("age1", mFilterAge1 + "");
        map.put("age2", mFilterAge2 + "");
        // Uses mLoadPage, which is only advanced on success. A failed page is therefore requested
        // again with the same number on retry.
        map.put("page", "" + mLoadPage);

        RetrofitManager.getInstance().createReq(ApiServer.class)
                .queryDiaryList(map)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe(new Subscriber<DiaryEntity>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        // Lets the adapter show its load-more failure state; mLoadPage is left
                        // unchanged.
                        mDiaryAdapter.loadMoreFail();
                    }

                    @Override
                    public void onNext(DiaryEntity diaryEntity) {
                        if (diaryEntity.getStatus().equals("success")) {
                            // Page count advances before the entries are appended. For example,
                            // page 1 succeeding sets mLoadPage to 2 for the next request.
                            mLoadPage += 1;
                            showDiaryList(false, diaryEntity.getData().getDiary());
                        } else {
                            mDiaryAdapter.loadMoreFail();
                        }
                    }
                });
    }

    /**
     * 删除日记
     */
    private void diaryDelete(String diaryId, final int position) {
        Map<String, String> map = new HashMap<String, String>();
        map.put("dy_id", diaryId);
        map.put("u_id", sharedPreferences.getString("user_id", ""));
        map.put("token", sharedPreferences.getString("user_token", ""));

        RetrofitManager.getInstance().createReq(ApiServer.class)
                .diaryDelete(map)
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
                            ToastUtil.show("删除成功");
                            // Removes by the position captured when the delete button was tapped.
                            // When the last entry goes, the empty-state view is shown.
                            mDiaryAdapter.getData().remove(position);
                            mDiaryAdapter.notifyDataSetChanged();
                            if (mDiaryAdapter.getData().size() == 0) {
                                diary_none.setVisibility(View.VISIBLE);
                            }
                        }
                        // Dismissed whether or not the status was "success"; only a successful
                        // delete changes the list.
                        Progress.dismissProcessDialog();
                    }
                });
    }

    /**
     * 关注，取消关注处理
     */
    private void concernHandle(final String userID, final int position) {
        Map<String, String> map = new HashMap<String, String>();
        map.put("cn_buid", userID);
        map.put("u_id", sharedPreferences.getString("user_id", ""));
        map.put("token", sharedPreferences.getString("user_token", ""));

        RetrofitManager.getInstance().createReq(ApiServer.class)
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
                            //将点击的那一个日记的关注状态修改，如果已经被关注，将所有与这个用户发表的日记的关注按钮状态都改为未关注

                            DiaryEntity.DiaryModel.DiaryItem diaryItem = mDiaryAdapter.getData().get(position);
                            // The tapped entry's current is_concern value decides the new value
                            // for every entry whose u_id matches. A "1" becomes "2" on all of them
                            // and anything else becomes "1", so one author's posts always show the
                            // same follow state.
                            if (diaryItem.getIs_concern().equals("1")) {
                                for (int i = 0; i < mDiaryAdapter.getData().size(); i++) {
                                    DiaryEntity.DiaryModel.DiaryItem item = mDiaryAdapter.getData().get(i);
                                    if (item.getU_id().equals(userID)) {
                                        item.setIs_concern("2");
                                    }
                                }
                            } else {
                                for (int i = 0; i < mDiaryAdapter.getData().size(); i++) {
                                    DiaryEntity.DiaryModel.DiaryItem item = mDiaryAdapter.getData().get(i);
                                    if (item.getU_id().equals(userID)) {
                                        item.setIs_concern("1");
                                    }
                                }
                            }
                            // One full redraw covers every entry changed in the loops above.
                            mDiaryAdapter.notifyDataSetChanged();
                        }
                        Progress.dismissProcessDialog();
                    }
                });
    }

    /**
     * 点赞的处理
     */
    private void praiseHandle(String diaryID, final int position) {
        Map<String, String> map = new HashMap<String, String>();
        map.put("dy_id", diaryID);
        map.put("u_id", sharedPreferences.getString("user_id", ""));
        map.put("token", sharedPreferences.getString("user_token", ""));

        RetrofitManager.getInstance().createReq(ApiServer.class)
                .praiseHandel(map)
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
                            DiaryEntity.DiaryModel.DiaryItem diaryItem = mDiaryAdapter.getData().get(position);
                            // Flips is_support between "2" and "1" and moves the count to match.
                            // An entry with "2" and count "5" becomes "1" and "4"; any other value
                            // becomes "2", and "5" becomes "6".
                            if (diaryItem.getIs_support().equals("2")) {
                                diaryItem.setIs_support("1");
                                // The count arrives as a string and is parsed here, changed by
                                // one, then stored back as a string.
                                int num = Integer.valueOf(diaryItem.getDy_support_num());
                                num = num - 1;
                                diaryItem.setDy_support_num("" + num);
                            } else {
                                diaryItem.setIs_support("2");
                                int num = Integer.valueOf(diaryItem.getDy_support_num());
                                num = num + 1;
                                diaryItem.setDy_support_num("" + num);
                            }
                            mDiaryAdapter.notifyDataSetChanged();
                        }
                        Progress.dismissProcessDialog();
                    }
                });
    }

    /**
     * 展示从服务器上查询到的日记数据
     */
    private void showDiaryList(boolean isRefresh, List<DiaryEntity.DiaryModel.DiaryItem> data) {
        for (int i = 0; i < data.size(); i++) {
            // Marks entries written by the logged-in user by comparing each u_id with the stored
            // "user_id". The adapter can use this flag, for example for the delete button.
            if (data.get(i).getU_id().equals(sharedPreferences.getString("user_id", ""))) {
                data.get(i).setSelf(true);
            } else {
                data.get(i).setSelf(false);
            }
            // Maps dy_type to a row type. "1" becomes text and "3" becomes video. "2" becomes
            // album when there are two or more pictures and single image when there is exactly
            // one. A "2" with no pictures, or any other dy_type, gets no type set here.
            if (data.get(i).getDy_type().equals("1")) {
                data.get(i).setType(DiaryEntity.DIARY_TEXT);
            } else if (data.get(i).getDy_type().equals("3")) {
                data.get(i).setType(DiaryEntity.DIARY_VIDEO);
            } else if (data.get(i).getDy_type().equals("2")) {
                if (data.get(i).getDy_detail_pic().size() > 1) {
                    data.get(i).setType(DiaryEntity.DIARY_ALBUM);
                } else if (data.get(i).getDy_detail_pic().size() == 1) {
                    data.get(i).setType(DiaryEntity.DIARY_IMAGE);
                }
            }
        }

        // Always appends. Refresh callers clear mDiaryList beforehand, so the same method serves
        // both first pages and later pages.
        mDiaryList.addAll(data);
        mDiaryAdapter.notifyDataSetChanged();

        // With PAGE_SIZE 3, a page of 2 entries ends loading, while a page of 3 marks this load
        // complete so another can be requested. isRefresh is passed through so the adapter can
        // treat a short first page differently from a short later page.
        if (data.size() < PAGE_SIZE) {
            //不足一页
            mDiaryAdapter.loadMoreEnd(isRefresh);
        } else {
            mDiaryAdapter.loadMoreComplete();
        }
    }

    /**
     * 筛选返回处理
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only an OK result applies new filters; a cancelled filter screen leaves the fields and
        // the list unchanged.
        if (resultCode == getActivity().RESULT_OK) {
            switch (requestCode) {
                case REQ_FILTER:
                    mFilterSex = data.getStringExtra("sex");
                    mFilterConcern = data.getStringExtra("concern");
                    // Ages fall back to 18 and 40 when the extras are absent, the same values the
                    // fields start with.
                    mFilterAge1 = data.getIntExtra("age1", 18);
                    mFilterAge2 = data.getIntExtra("age2", 40);
                    // Resets paging so the first load-more after this filtered refresh asks for
                    // page 1.
                    mLoadPage = 1;
                    onDataRefresh();
                    break;
            }
        }
    }
}
