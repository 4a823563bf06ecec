/*
 * Shows another user's diary or confession list, chosen by the "type" extra, under a header
 * holding that user's profile. initView builds the views, adapter and header, processLogic reads
 * the type and starts the first load, and setListener wires the clicks. onDataRefresh sends the
 * stored user id, token, coordinates, the other user's id from the "id" extra and the type with
 * page "0". It replaces the list and fills the header, while onLoadMore asks for mLoadPage and
 * appends. showDiaryList gives each entry its view type before DiaryDatumAdapter sees it and
 * decides whether more pages may follow.
 */
package com.evlalin.user.discover.datum;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evlalin.user.R;
import com.evlalin.user.discover.detail.DiaryDetailActivity;
import com.evlalin.user.discover.diary.DiaryEntity;
import com.evlalin.user.discover.release.VideoPlayerActivity;
import com.evlalin.user.main.BaseActivity;
import com.evlalin.user.main.MyContext;
import com.evlalin.user.okhttp.ApiServer;
import com.evlalin.user.okhttp.BaseResponse;
import com.evlalin.user.okhttp.RetrofitManager;
import com.evlalin.user.util.HorizontalDividerItemDecoration;
import com.evlalin.user.util.Validator;
import com.evlalin.user.util.imgbrowser.ImageBrowserActivity;
import com.evlalin.user.util.progress.Progress;
import com.evlalin.user.util.view.RoundImageView;
import com.bumptech.glide.Glide;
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

/**
 * State is kept in fields shared by the request callbacks: the list, the adapter, the page
 * counter, the coordinates and the type.
 */
public class DiaryOtherActivity extends BaseActivity {

    //保存登录信息
    private SharedPreferences sharedPreferences = MyContext.getInstance().getSharedPreferences();
    //视图控件
    private LinearLayout diary_back, diary_release;
    private TextView diary_title;
    private SwipeRefreshLayout diary_swiperefresh;
    private RecyclerView diary_recycleview;
    private FrameLayout diary_none;
    private ImageView diary_img_none;
    //插入头部部分
    private ImageView diary_bg;
    private RoundImageView diary_portrait;
    private TextView diary_name, diary_signature;
    //数据
    private List<DiaryEntity.DiaryModel.DiaryItem> mDiaryList = new ArrayList<>();
    private DiaryDatumAdapter mDiaryAdapter;
    private Intent mIntent;
    /**
     * This is the next page for load-more. Pull-to-refresh resets it to 1 and each successful
     * load-more advances it, while the refresh request itself always asks for page "0".
     */
    private int mLoadPage = 1;
    /**
     * These are read from preferences on each refresh and reused unchanged by onLoadMore. If
     * either is empty, the refresh sends no request.
     */
    private String mLongitude = "", mLatitude = "";
    //每页数量
    private static final int PAGE_SIZE = 3;
    /**
     * Holds the same key string that processLogic reads as a literal.
     */
    public static final String KEY_TYPE = "type";
    private String mType;

    @Override
    protected void initView(Bundle savedInstanceState) {
        setContentView(R.layout.activity_diary_datum);
        // Kept so both requests can read the other user's id from the "id" extra.
        mIntent = getIntent();
        //ToolBar
        diary_back = (LinearLayout) findViewById(R.id.diary_back);
        diary_title = (TextView) findViewById(R.id.diary_title);
        diary_release = (LinearLayout) findViewById(R.id.diary_release);
        diary_release.setVisibility(View.GONE);
        //SwipeRefresh
        diary_swiperefresh = (SwipeRefreshLayout) findViewById(R.id.diary_swiperefresh);
        //RecyclerView
        diary_recycleview = (RecyclerView) findViewById(R.id.diary_recycleview);
        diary_recycleview.setLayoutManager(new LinearLayoutManager(this));
        //分割线
        diary_recycleview.addItemDecoration(new HorizontalDividerItemDecoration.Builder(this)
                .color(getResources().getColor(R.color.main_bg_color))
                .sizeResId(R.dimen.list_divider_10).marginResId(R.dimen.list_divider_left_margin,
                        R.dimen.list_divider_right_margin)
                .build());
        //适配器数据
        mDiaryAdapter = new DiaryDatumAdapter(mDiaryList);
        //头部
        mDiaryAdapter.addHeaderView(getHeaderView());
        // The header is added before the adapter is attached. getHeaderView also sets the header
        // fields that queryPersonalInfo later writes to, so it has to run before the first
        // response arrives.
        diary_recycleview.setAdapter(mDiaryAdapter);
        //无数据
        diary_none = (FrameLayout) findViewById(R.id.diary_none);
        diary_img_none = (ImageView) findViewById(R.id.diary_img_none);
    }

    @Override
    protected void processLogic(Bundle savedInstanceState) {
        //类型：1日记，2表白
        mType = getIntent().getStringExtra("type");
        // The empty-state image is set once here; onDataRefresh only toggles the container's
        // visibility.
        diary_img_none.setImageResource(R.drawable.nothing);
        // The dialog opened here is dismissed by onDataRefresh, on both success and error.
        showProcessDialog();
        onDataRefresh();
    }

    @Override
    protected void setListener() {
        //返回
        diary_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        //下拉刷新
        diary_swiperefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                //loading false
                mLoadPage = 1;
                // Load-more is switched off during a refresh so that the two requests cannot both
                // change the list. Every way out of onDataRefresh switches it back on.
                mDiaryAdapter.setEnableLoadMore(false);
                onDataRefresh();
            }
        });
        //加载更多
        mDiaryAdapter.setOnLoadMoreListener(new BaseQuickAdapter.RequestLoadMoreListener() {
            @Override
            public void onLoadMoreRequested() {
                onLoadMore();
            }
        });
        //点击Item
        diary_recycleview.addOnItemTouchListener(new OnItemClickListener() {
            @Override
            public void onSimpleItemClick(BaseQuickAdapter adapter, View view, int position) {
                //点击查看具体某条内容
                List<DiaryEntity.DiaryModel.DiaryItem> diaryList = adapter.getData();
                // The clicked entry's id and list position are passed to the detail screen, with
                // "datum" as the source tag.
                Intent intent = new Intent(); //实例化Intent
                intent.setClass(DiaryOtherActivity.this, DiaryDetailActivity.class);
                intent.putExtra("id", diaryList.get(position).getDy_id());
                intent.putExtra("source", "datum");
                intent.putExtra("position", position);
                startActivity(intent);
            }
        });
        //点击Item的子控件
        mDiaryAdapter.setOnItemChildClickListener(new BaseQuickAdapter.OnItemChildClickListener() {
            @Override
            public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
                switch (view.getId()) {
                    case R.id.item_diary_video_layout:
                        //播放视频
                        Intent videoInt = new Intent(DiaryOtherActivity.this, VideoPlayerActivity.class);
                        // Child-click positions are used directly as indexes into mDiaryList, the
                        // list passed to the adapter's constructor.
                        videoInt.putExtra("uri", mDiaryList.get(position).getDy_video());
                        videoInt.putExtra("screen", mDiaryList.get(position).getDy_video_pic());
                        startActivity(videoInt);
                        break;
                    // Both single-image and grid rows open the image browser at the first picture,
                    // with every picture of the entry prefixed by the same host the adapter uses.
                    case R.id.item_diary_image_layout:
                    case R.id.item_diary_album_layout:
                        //浏览图片集
                        List<String> albumList = new ArrayList<>();
                        for (int i=0; i<mDiaryList.get(position).getDy_detail_pic().size(); i++) {
                            String pic = mDiaryList.get(position).getDy_detail_pic().get(i).getPic();
                            albumList.add("http://img.example" + pic);
                        }
                        //图片
                        Intent intent = new Intent(DiaryOtherActivity.this, ImageBrowserActivity.class);
                        intent.putExtra("position", 0);
                        intent.putExtra("albums", (Serializable) albumList);
                        intent.putExtra("source", "network");
                        startActivity(intent);
                        overridePendingTransition(R.anim.zoom_enter, 0);
                        break;
                    case R.id.item_diary_praise_img:
                        //点赞
                        praiseHandle(mDiaryList.get(position).getDy_id(), position);
                        showProcessDialog();
                        break;
                }
            }
        });
    }

    private View getHeaderView() {
        // Inflated against the RecyclerView's parent only to get layout parameters, and left
        // unattached because the adapter adds it as a header.
        View view = getLayoutInflater().inflate(R.layout.header_diary_other,
                (ViewGroup) diary_recycleview.getParent(), false);
        // These header fields are set only here, and queryPersonalInfo depends on them.
        diary_bg = (ImageView) view.findViewById(R.id.diary_bg);
        diary_portrait = (RoundImageView) view.findViewById(R.id.diary_portrait);
        diary_name = (TextView) view.findViewById(R.id.diary_name);
        diary_signature = (TextView) view.findViewById(R.id.diary_signature);
        return view;
    }

    private void onDataRefresh() {
        mLongitude = sharedPreferences.getString("lng", "");
        mLatitude = sharedPreferences.getString("lat", "");
        // Both coordinates must be non-empty. Otherwise no request is made, and only the spinner,
        // the load-more flag and the dialog are reset.
        if (!mLatitude.equals("") && !mLongitude.equals("")) {
            Map<String, String> map = new HashMap<>();
            map.put("u_id", sharedPreferences.getString("user_id", ""));
            map.put("token", sharedPreferences.getString("user_token", ""));
            map.put("lng", mLongitude);
            map.put("lat", mLatitude);
            map.put("other_uid", mIntent.getStringExtra("id"));
            map.put("type", mType);
            // A refresh always asks for page "0", whatever mLoadPage holds.
            map.put("page", "0");

            // Results arrive on the main thread, which is why the callbacks below can touch views
            // and the list directly.
            RetrofitManager.getInstance().createReq(ApiServer.class).queryDiaryDatum(map)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribeOn(Schedulers.io())
                    .subscribe(new Subscriber<DiaryEntity>() {
                        @Override
                        public void onCompleted() {

                        }
                        @Override
                        public void onError(Throwable e) {
                            //loading true
                            mDiaryAdapter.setEnableLoadMore(true);
                            diary_swiperefresh.setRefreshing(false);
                            dismissProcessDialog();
                        }
                        @Override
                        public void onNext(DiaryEntity diaryEntity) {
                            // On success the header is filled whatever the list holds. A non-empty
                            // list replaces the old entries, while an empty list or any other
                            // status clears the list and shows the empty view.
                            if (diaryEntity.getStatus().equals("success")) {
                                //判断status为success时，个人资料有数据
                                queryPersonalInfo(diaryEntity.getData().getUser());
                                if (diaryEntity.getData().getDiary().size() > 0) {
                                    // Clearing before showDiaryList makes this a replacement
                                    // rather than an append. Because isRefresh is true, a short
                                    // first page also hides the load-more footer.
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
                            //loading true
                            mDiaryAdapter.setEnableLoadMore(true);
                            diary_swiperefresh.setRefreshing(false);
                            dismissProcessDialog();
                        }
            });
        } else {
            //loading true
            mDiaryAdapter.setEnableLoadMore(true);
            diary_swiperefresh.setRefreshing(false);
            dismissProcessDialog();
        }
    }

    /**
     * Uses the coordinates cached by the last refresh and the current mLoadPage. The counter
     * advances only after a success status, so a failed page is requested again on the next
     * attempt.
     */
    private void onLoadMore() {
        Map<String, String> map = new HashMap<>();
        map.put("u_id", sharedPreferences.getString("user_id", ""));
        map.put("token", sharedPreferences.getString("user_token", ""));
        map.put("lng", mLongitude);
        map.put("lat", mLatitude);
        map.put("other_uid", mIntent.getStringExtra("id"));
        map.put("type", mType);
        map.put("page", mLoadPage + "");

        RetrofitManager.getInstance().createReq(ApiServer.class).queryDiaryDatum(map)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe(new Subscriber<DiaryEntity>() {
                    @Override
                    public void onCompleted() {

                    }
                    @Override
                    public void onError(Throwable e) {
                        // Network errors and non-success statuses both end in loadMoreFail and
                        // leave mLoadPage unchanged.
                        mDiaryAdapter.loadMoreFail();

                    }
                    @Override
                    public void onNext(DiaryEntity diaryEntity) {
                        if (diaryEntity.getStatus().equals("success")) {
                            // Example: after a refresh mLoadPage is 1, and a successful load of
                            // page 1 appends its entries and sets it to 2.
                            mLoadPage++;
                            showDiaryList(false, diaryEntity.getData().getDiary());

                        } else {
                            mDiaryAdapter.loadMoreFail();
                        }
                    }
                });
    }

    /**
     * Toggles the viewer's like on one entry. The server call goes first, and only a success
     * status changes the local flag and count.
     */
    private void praiseHandle(String diaryId, final int position) {
        //请求参数
        Map<String, String> map = new HashMap<>();
        map.put("dy_id", diaryId);
        map.put("u_id", sharedPreferences.getString("user_id", ""));
        map.put("token", sharedPreferences.getString("user_token", ""));
        //发送请求
        RetrofitManager.getInstance().createReq(ApiServer.class).praiseHandel(map)
                .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io()).subscribe(new Subscriber<BaseResponse>() {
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
                    DiaryEntity.DiaryModel.DiaryItem item = mDiaryAdapter.getData().get(position);
                    // A liked entry ("2") becomes "1" and its count drops by one; otherwise it
                    // becomes "2" and its count rises by one. Example: "2" with count "5" becomes
                    // "1" with "4". The count string has to parse as an integer.
                    if (item.getIs_support().equals("2")) {
                        item.setIs_support("1");
                        int support = Integer.valueOf(item.getDy_support_num()) - 1;
                        item.setDy_support_num(support + "");
                    } else {
                        item.setIs_support("2");
                        int support = Integer.valueOf(item.getDy_support_num())+ 1;
                        item.setDy_support_num(support + "");
                    }
                    // The whole list is rebound so that the row shows the new icon and count.
                    mDiaryAdapter.notifyDataSetChanged();
                }
                Progress.dismissProcessDialog();

            }
        });
    }

    /**
     * Fills the header from the profile part of a successful response; a null profile leaves both
     * the header and the title unchanged.
     */
    private void queryPersonalInfo(DiaryEntity.DiaryModel.Info data) {
        if (data != null) {
            //背景图
            if (Validator.isStringNULL(data.getU_bgimg())) {
                diary_bg.setImageResource(R.drawable.default_headimg);
            } else {
                // Every "_thumb" in the background URL is removed before loading. An empty
                // background falls back to a bundled image, while an empty head image leaves the
                // portrait unchanged.
                Glide.with(this).load(data.getU_bgimg().replace("_thumb", ""))
                        .into(diary_bg);
            }
            //头像
            if (!Validator.isStringNULL(data.getU_headimg())) {
                Glide.with(this).load(data.getU_headimg()).into(diary_portrait);
            }
            //标题
            if (mType.equals("1")) {
                // The title is set only for type "1" (diary) or "2" (confession); any other type
                // keeps the layout's title.
                diary_title.setText(data.getU_name() + "的日记");
            } else if (mType.equals("2")) {
                diary_title.setText(data.getU_name() + "的表白");
            }
            //名字
            diary_name.setText(data.getU_name());
            //个性签名
            diary_signature.setText(data.getU_signature());
        }
    }

    //显示日记列表
    private void showDiaryList(boolean isRefresh, List<DiaryEntity.DiaryModel.DiaryItem> data) {
        // Each entry is marked as not the viewer's own, which hides the delete control in the
        // adapter. Its view type comes from dy_type: "1" is text and "3" is video. "2" becomes a
        // grid with more than one picture and a single image with exactly one. A "2" entry with no
        // pictures, or an unknown dy_type, keeps whatever type it had.
        for(int i = 0; i<data.size(); i++){
            data.get(i).setSelf(false);
            if (data.get(i).getDy_type().equals("1")) {
                //文本消息
                data.get(i).setType(DiaryEntity.DIARY_TEXT);
            } else if (data.get(i).getDy_type().equals("3")) {
                //视频消息
                data.get(i).setType(DiaryEntity.DIARY_VIDEO);
            } else if (data.get(i).getDy_type().equals("2")) {
                //图片
                if (data.get(i).getDy_detail_pic().size() > 1) {
                    //多张图片
                    data.get(i).setType(DiaryEntity.DIARY_ALBUM);
                } else if (data.get(i).getDy_detail_pic().size() == 1) {
                    //单张图片
                    data.get(i).setType(DiaryEntity.DIARY_IMAGE);
                }
            }
        }
        //添加到列表
        mDiaryList.addAll(data);
        mDiaryAdapter.notifyDataSetChanged();
        // Example: with a page size of 3, a page of 2 entries ends paging, while a page of 3 lets
        // another request follow.
        if (data.size() < PAGE_SIZE) {
            mDiaryAdapter.loadMoreEnd(isRefresh);
        } else {
            mDiaryAdapter.loadMoreComplete();
        }
    }

    //背景变暗
    public void backgroundAlpha(float bgAlpha){
        //0.0-1.0
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        // The alpha applies to this activity's whole window and takes effect once the attributes
        // are set back.
        lp.alpha = bgAlpha;
        getWindow().setAttributes(lp);
    }
}
