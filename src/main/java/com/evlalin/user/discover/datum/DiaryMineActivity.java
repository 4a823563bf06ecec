/*
 * Shows the signed-in user's own diary entries or confession posts, picked by the "type" extra, as
 * a paged list under a profile header. A refresh sends page 0, and each successful load-more asks
 * for the next page from a counter. Both paths feed items through showDiaryList, which tags them
 * and decides whether more pages remain. Taps on rows open detail, image browser or video screens,
 * or send delete and like requests that patch the list in place. The header also opens the message
 * screen and lets the user pick and upload a new cover image. Publishing goes through one or two
 * popups, which dim the window while shown.
 */
package com.evlalin.user.discover.datum;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.evlalin.user.R;
import com.evlalin.user.discover.detail.DiaryDetailActivity;
import com.evlalin.user.discover.diary.DiaryEntity;
import com.evlalin.user.discover.message.DiaryMessageActivity;
import com.evlalin.user.discover.release.AlbumSelectActivity;
import com.evlalin.user.discover.release.DiaryTxtActivity;
import com.evlalin.user.discover.release.VideoPlayerActivity;
import com.evlalin.user.discover.release.VideoRecordActivity;
import com.evlalin.user.event.Event;
import com.evlalin.user.main.BaseActivity;
import com.evlalin.user.main.MyApplication;
import com.evlalin.user.main.MyContext;
import com.evlalin.user.okhttp.ApiServer;
import com.evlalin.user.okhttp.BaseResponse;
import com.evlalin.user.okhttp.RetrofitManager;
import com.evlalin.user.util.HorizontalDividerItemDecoration;
import com.evlalin.user.util.ToastUtil;
import com.evlalin.user.util.Validator;
import com.evlalin.user.util.dialog.Dialog;
import com.evlalin.user.util.dialog.iDialogConfirmListener;
import com.evlalin.user.util.imgbrowser.ImageBrowserActivity;
import com.evlalin.user.util.progress.Progress;
import com.evlalin.user.util.view.RoundImageView;
import com.bumptech.glide.Glide;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.listener.OnItemClickListener;
import com.google.gson.internal.LinkedTreeMap;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import me.nereo.multi_image_selector.MultiImageSelector;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * Setup is split across the overridden initView, processLogic and setListener. setListener uses
 * diary_bg and diary_message, which are assigned only while getHeaderView runs inside initView, so
 * initView has to run first.
 */
public class DiaryMineActivity extends BaseActivity {
    /**
     * Intent extra key whose value picks the mode: "1" shows own diaries, "2" shows own
     * confessions. processLogic reads it, and the same value is sent as "type" in both list
     * requests.
     */
    public static final String KEY_TYPE = "type";
    //刷新布局
    private SwipeRefreshLayout diary_swiperefresh;
    //日记列表
    private RecyclerView diary_recycleview;
    //返回按钮
    private LinearLayout diary_back;
    //标题
    private TextView diary_title;
    //发布
    private LinearLayout diary_release;
    //缺省页面,无日记数据
    private FrameLayout diary_none;
    //缺省图片
    private ImageView diary_img_none;
    //Adapter
    private DiaryDatumAdapter mDiaryAdapter;

    /**
     * A new popup is built on every release tap. These fields keep the latest instance so its own
     * click listeners and the confession popup can dismiss or show it.
     */
    private PopupWindow popDiaryRelease;
    private PopupWindow popLoveRelease;

    //照片选择
    private static final int REQUEST_IMAGE = 0;
    /**
     * Page-size threshold used by showDiaryList: a response with fewer than 3 items is treated as
     * the last page.
     */
    private static final int PAGE_SIZE = 3;
    /**
     * Last result list from the image selector. It is passed back through origin() so the next
     * pick starts with it preselected, and its first entry becomes mImgPath.
     */
    private ArrayList<String> mSelectPath;

    private String mType;   //1-我的日记；2-我的表白
    /**
     * Value forwarded as the "anonymous" extra to every publish screen. It is "0" in mode 1; in
     * mode 2 it stays null until an option in the confession popup sets "1", "3" or "2".
     */
    private String dyAnonymous;   //发布时的匿名类型

    //列表头部布局控件
    private ImageView diary_bg;
    private RoundImageView diary_portrait;
    private TextView diary_name;
    private TextView diary_signature;
    private FrameLayout diary_message;
    private ImageView diary_message_prompt;

    //本地存储
    private SharedPreferences sharedPreferences = MyContext.getInstance().getSharedPreferences();
    //日记列表数据
    private List<DiaryEntity.DiaryModel.DiaryItem> mDiaryList = new ArrayList<>();
    //列表加载页码
    private int mLoadPage = 1;
    /**
     * Local path of the chosen cover image. It is set in onActivityResult and read by
     * updateDiaryBg to build the upload file.
     */
    private String mImgPath = "";
    //经度
    private String mLongitude = "";
    //纬度
    private String mLatitude = "";

    @Override
    protected void initView(Bundle savedInstanceState) {
        setContentView(R.layout.activity_diary_datum);

        diary_back = (LinearLayout) findViewById(R.id.diary_back);
        diary_title = (TextView) findViewById(R.id.diary_title);
        diary_release = (LinearLayout) findViewById(R.id.diary_release);

        diary_swiperefresh = (SwipeRefreshLayout) findViewById(R.id.diary_swiperefresh);
        diary_recycleview = (RecyclerView) findViewById(R.id.diary_recycleview);
        // Vertical list. The divider decoration uses the page background colour with side margins,
        // so entries look like separate cards.
        diary_recycleview.setLayoutManager(new LinearLayoutManager(this));
        diary_recycleview.addItemDecoration(new HorizontalDividerItemDecoration.Builder(this)
                .color(getResources().getColor(R.color.main_bg_color))
                .sizeResId(R.dimen.list_divider_10)
                .marginResId(R.dimen.list_divider_left_margin, R.dimen.list_divider_right_margin)
                .build());
        // The adapter is created over mDiaryList, which every refresh, load-more and delete path
        // modifies before notifying the adapter.
        mDiaryAdapter = new DiaryDatumAdapter(mDiaryList);
        // Building the header also assigns the header view fields that setListener,
        // queryPersonalInfo and updateDiaryBg use.
        mDiaryAdapter.addHeaderView(getHeaderView());
        diary_recycleview.setAdapter(mDiaryAdapter);

        diary_none = (FrameLayout)findViewById(R.id.diary_none);
        diary_img_none = (ImageView)findViewById(R.id.diary_img_none);
    }

    @Override
    protected void processLogic(Bundle savedInstanceState) {
        // The extra is expected to be "1" or "2". Any other value leaves the title, empty-page
        // image and dyAnonymous unset.
        mType = getIntent().getStringExtra(KEY_TYPE);
        if (mType.equals("1")){
            diary_title.setText("我的日记");
            // Diaries are always published with anonymity "0"; confessions get their value from
            // the popup choice instead.
            dyAnonymous = "0";
            diary_img_none.setImageResource(R.drawable.no_diary_mine);
        }else if (mType.equals("2")){
            diary_title.setText("我的表白");
            diary_img_none.setImageResource(R.drawable.no_love_mine);
        }

        // The dialog is shown before the first refresh starts. The refresh callbacks dismiss it.
        showProcessDialog();

        // The first load goes through the same refresh path as a pull-to-refresh, with page 0.
        onDataRefresh();
    }

    @Override
    protected void setListener() {
        //返回按钮
        diary_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        //发布
        diary_release.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Diaries go straight to the centred media-choice popup. Confessions first show an
                // anonymity chooser at the bottom, which then opens the same media popup.
                if (mType.equals("1")){
                    initDiaryReleasePop();
                    popDiaryRelease.showAtLocation(v, Gravity.CENTER, 0, 0);
                }else if (mType.equals("2")){
                    initLoveReleasePop();
                    popLoveRelease.showAtLocation(v, Gravity.BOTTOM, 0, 0);
                }
            }
        });
        //顶部背景
        diary_bg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Confirming opens the image picker; the chosen file comes back in
                // onActivityResult under REQUEST_IMAGE.
                Dialog.showDialog(DiaryMineActivity.this, "更改相册封面", null, new iDialogConfirmListener() {
                    @Override
                    public void onClick() {
                        //调用相册
                        pickImage();
                    }
                });
            }
        });
        //消息跳转
        diary_message.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(DiaryMineActivity.this, DiaryMessageActivity.class);
                startActivity(intent);
            }
        });
        //刷新
        diary_swiperefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // The page counter is reset because the refresh itself fetches page 0, so the next
                // load-more must ask for page 1 again.
                mLoadPage = 1;
                mDiaryAdapter.setEnableLoadMore(false);//防止再加载时再刷新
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
        //点击item
        diary_recycleview.addOnItemTouchListener(new OnItemClickListener() {
            @Override
            public void onSimpleItemClick(BaseQuickAdapter adapter, View view, int position) {
                // The clicked position is passed on as the "position" extra along with the entry
                // id and the "datum" source tag.
                List<DiaryEntity.DiaryModel.DiaryItem> diaryList = adapter.getData();
                Intent intent = new Intent();
                intent.setClass(DiaryMineActivity.this, DiaryDetailActivity.class);
                intent.putExtra("id", diaryList.get(position).getDy_id());
                intent.putExtra("source", "datum");
                intent.putExtra("position", position);
                startActivity(intent);
            }
        });
        //点击子item
        mDiaryAdapter.setOnItemChildClickListener(new BaseQuickAdapter.OnItemChildClickListener() {
            @Override
            public void onItemChildClick(BaseQuickAdapter adapter, View view, final int position) {
                switch (view.getId()) {
                    //点击相册图片
                    case R.id.item_diary_album_layout:
                    // Album and single-image rows share one handler. Both open the browser on the
                    // full picture list of that entry.
                    case R.id.item_diary_image_layout:
                        //处理相册数据
                        List<String> albumList = new ArrayList<>();
                        // Each relative picture path is prefixed with the fixed image host string
                        // to make a full URL. The browser always opens on the first picture
                        // (position 0), whichever thumbnail was tapped.
                        for (int i = 0; i < mDiaryList.get(position).getDy_detail_pic().size(); i++) {
                            String pic = mDiaryList.get(position).getDy_detail_pic().get(i).getPic();
                            albumList.add("http://img.example" + pic);
                        }
                        //放大查看
                        Intent intent = new Intent(DiaryMineActivity.this, ImageBrowserActivity.class);
                        intent.putExtra("position", 0);
                        intent.putExtra("albums", (Serializable) albumList);
                        intent.putExtra("source", "network");
                        startActivity(intent);
                        //弹出动画
                        overridePendingTransition(R.anim.zoom_enter, 0);
                        break;
                    //日记删除
                    case R.id.item_diary_delete:
                        // The position is captured when the delete is tapped. Confirming sends the
                        // request and shows the Progress dialog, which the request callbacks
                        // dismiss.
                        Dialog.showDialog(DiaryMineActivity.this, "确定删除吗？", null, new iDialogConfirmListener() {
                            @Override
                            public void onClick() {
                                diaryDelete(mDiaryList.get(position).getDy_id(), position);
                                Progress.showProcessDialog(DiaryMineActivity.this);
                            }
                        });
                        break;
                    //点赞
                    case R.id.item_diary_praise_img:
                        // The like request is sent before the dialog is shown. Its callbacks run
                        // later on the main thread, so the dismiss always follows the show.
                        praiseHandle(mDiaryList.get(position).getDy_id(), position);
                        showProcessDialog();
                        break;
                    //播放视频
                    case R.id.item_diary_video_layout:
                        Intent videoInt = new Intent(DiaryMineActivity.this, VideoPlayerActivity.class);
                        // The player gets the video address and its cover picture as extras.
                        videoInt.putExtra("uri", mDiaryList.get(position).getDy_video());
                        videoInt.putExtra("screen", mDiaryList.get(position).getDy_video_pic());
                        startActivity(videoInt);
                        break;

                    default:
                        break;
                }
            }
        });
    }

    /**
     * Runs on the main thread. When the event says an entry was deleted and the list is not empty,
     * it removes the entry at the event's position, and it shows the empty page once the last one
     * is gone.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onDatumDeleteEvent(Event.DatumDeleteEvent event){
        if (event.isDelete() && mDiaryList.size() > 0){
            mDiaryList.remove(event.getPosition());
            mDiaryAdapter.notifyDataSetChanged();
            if (mDiaryList.size() == 0) {
                diary_none.setVisibility(View.VISIBLE);
            }
        }
    }

    private View getHeaderView(){
        // The view is inflated against the list's parent only for layout params and is not
        // attached, since the adapter adds it as the header.
        View view = getLayoutInflater().inflate(R.layout.header_diary_mine, (ViewGroup)diary_recycleview.getParent(), false);

        diary_bg = (ImageView)view.findViewById(R.id.diary_bg);
        diary_portrait = (RoundImageView)view.findViewById(R.id.diary_portrait);
        diary_name = (TextView)view.findViewById(R.id.diary_name);
        diary_signature = (TextView)view.findViewById(R.id.diary_signature);
        diary_message = (FrameLayout)view.findViewById(R.id.diary_message);
        diary_message_prompt = (ImageView)view.findViewById(R.id.diary_message_prompt);

        return view;
    }

    /**
     * 列表刷新
     */
    private void onDataRefresh(){
        // Coordinates are read fresh on each refresh and kept in fields. onLoadMore reuses these
        // values without reading them again.
        mLongitude = sharedPreferences.getString("lng", "");
        mLatitude = sharedPreferences.getString("lat", "");
        // Both coordinates are needed. If either stored value is empty, no request is sent, the
        // list is left as it is and the refresh state is reset.
        if (mLatitude.equals("") || mLongitude.equals("")){
            mDiaryAdapter.setEnableLoadMore(true);
            diary_swiperefresh.setRefreshing(false);
            dismissProcessDialog();
            return;
        }
        // Refresh always requests page "0". other_uid is the user's own id, so the list returned
        // is the user's own.
        Map<String, String> map = new HashMap<>();
        map.put("u_id", sharedPreferences.getString("user_id",""));
        map.put("token", sharedPreferences.getString("user_token",""));
        map.put("lng", mLongitude);
        map.put("lat", mLatitude);
        map.put("other_uid", sharedPreferences.getString("user_id",""));
        map.put("type", mType);
        map.put("page","0");

        RetrofitManager.getInstance().createReq(ApiServer.class)
                .queryDiaryDatum(map)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe(new Subscriber<DiaryEntity>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        mDiaryAdapter.setEnableLoadMore(true);
                        diary_swiperefresh.setRefreshing(false);
                        dismissProcessDialog();
                    }

                    @Override
                    public void onNext(DiaryEntity diaryEntity) {
                        // Only a "success" status counts. Any other status clears the list and
                        // shows the empty page, the same as a success with no entries.
                        if (diaryEntity.getStatus().equals("success")){
                            //处理用户数据
                            queryPersonalInfo(diaryEntity.getData().getUser());
                            //处理日记列表
                            if (diaryEntity.getData().getDiary().size() > 0){
                                // The list is cleared first because showDiaryList appends. Passing
                                // true marks the call as a refresh for the end-of-list handling.
                                mDiaryList.clear();
                                showDiaryList(true,diaryEntity.getData().getDiary());
                                diary_none.setVisibility(View.GONE);
                            }else {
                                mDiaryList.clear();
                                mDiaryAdapter.notifyDataSetChanged();
                                diary_none.setVisibility(View.VISIBLE);
                            }
                        }else {
                            mDiaryList.clear();
                            mDiaryAdapter.notifyDataSetChanged();
                            diary_none.setVisibility(View.VISIBLE);
                        }
                        // Every non-error outcome ends the same way as onError: load-more is
                        // enabled again, the swipe spinner stops and the dialog closes.
                        mDiaryAdapter.setEnableLoadMore(true);
                        diary_swiperefresh.setRefreshing(false);
                        dismissProcessDialog();
                    }
                });
    }

    /**
     * 列表加载更多
     */
    private void onLoadMore(){
        Map<String, String> map = new HashMap<>();
        map.put("u_id", sharedPreferences.getString("user_id",""));
        map.put("token", sharedPreferences.getString("user_token",""));
        map.put("lng", mLongitude);
        map.put("lat", mLatitude);
        map.put("other_uid", sharedPreferences.getString("user_id",""));
        map.put("type", mType);
        // The page comes from the counter. After a refresh the first load-more sends 1; on success
        // the counter becomes 2, so the next one sends 2.
        map.put("page",mLoadPage + "");

        RetrofitManager.getInstance().createReq(ApiServer.class)
                .queryDiaryDatum(map)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe(new Subscriber<DiaryEntity>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        // The counter is left unchanged on failure, so a retried load-more asks
                        // for the same page.
                        mDiaryAdapter.loadMoreFail();
                    }

                    @Override
                    public void onNext(DiaryEntity diaryEntity) {
                        if (diaryEntity.getStatus().equals("success")){
                            // The counter advances only on success, before the page is appended. A
                            // non-success status reports a failure without moving it.
                            mLoadPage ++;
                            showDiaryList(false, diaryEntity.getData().getDiary());
                        }else {
                            mDiaryAdapter.loadMoreFail();
                        }
                    }
                });
    }

    /**
     * 日记删除
     * @param diaryId   日记id
     * @param position  日记列表位置
     */
    private void diaryDelete(String diaryId, final int position){
        Map<String, String> map = new HashMap<>();
        // The request needs only the entry id plus the user's id and token.
        map.put("dy_id", diaryId);
        map.put("u_id", sharedPreferences.getString("user_id",""));
        map.put("token", sharedPreferences.getString("user_token",""));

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
                        if (response.getStatus().equals("success")){
                            ToastUtil.show("删除成功");
                            // Removes the entry at the position captured when delete was tapped,
                            // then shows the empty page if nothing is left.
                            mDiaryAdapter.getData().remove(position);
                            mDiaryAdapter.notifyDataSetChanged();
                            if (mDiaryAdapter.getData().size() == 0){
                                diary_none.setVisibility(View.VISIBLE);
                            }
                        }
                        // The dialog is dismissed whether or not the server reported success; only
                        // a success changes the list.
                        Progress.dismissProcessDialog();
                    }
                });
    }

    /**
     * 点赞
     * @param diaryId   日记id
     * @param position  日记列表位置
     */
    private void praiseHandle(String diaryId, final int position){
        Map<String, String> map = new HashMap<>();
        map.put("dy_id", diaryId);
        map.put("u_id", sharedPreferences.getString("user_id",""));
        map.put("token", sharedPreferences.getString("user_token",""));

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
                        if (response.getStatus().equals("success")){
                            // An is_support of "2" counts as already liked, so the tap unlikes it.
                            // For example, "2" with count "5" becomes "1" with "4"; any other
                            // value becomes "2" and the count goes up, so "5" becomes "6".
                            DiaryEntity.DiaryModel.DiaryItem item = mDiaryAdapter.getData().get(position);
                            if (item.getIs_support().equals("2")){
                                item.setIs_support("1");
                                int support = Integer.valueOf(item.getDy_support_num()) - 1;
                                item.setDy_support_num(support + "");
                            }else {
                                item.setIs_support("2");
                                int support = Integer.valueOf(item.getDy_support_num()) + 1;
                                item.setDy_support_num(support + "");
                            }
                            mDiaryAdapter.notifyDataSetChanged();
                        }
                        Progress.dismissProcessDialog();
                    }
                });
    }

    /**
     * 日记选择
     */
    private void initDiaryReleasePop(){
        // The popup is inflated without a parent and rebuilt on each call, so listeners always
        // capture the current dyAnonymous through the field.
        View view = LayoutInflater.from(this).inflate(R.layout.pop_diary_release,null);
        popDiaryRelease = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // A background drawable is set so that, together with the focusable and outside-touchable
        // flags, a tap outside closes the popup.
        popDiaryRelease.setBackgroundDrawable(new ColorDrawable(0x00000000));

        FrameLayout pop_diary_camera = (FrameLayout)view.findViewById(R.id.pop_diary_camera);
        FrameLayout pop_diary_album = (FrameLayout)view.findViewById(R.id.pop_diary_album);
        FrameLayout pop_diary_txt = (FrameLayout)view.findViewById(R.id.pop_diary_txt);

        popDiaryRelease.setFocusable(true);
        popDiaryRelease.setOutsideTouchable(true);
        popDiaryRelease.update();

        // The window is dimmed as soon as the popup is built, and its dismiss listener restores
        // full opacity.
        backgroundAlpha(0.5f);

        //视频
        pop_diary_camera.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(DiaryMineActivity.this, VideoRecordActivity.class);
                intent.putExtra("anonymous", dyAnonymous);
                startActivity(intent);
                // Each of the three choices starts its publish screen with the current anonymity
                // value and then closes the popup, which undims the window.
                popDiaryRelease.dismiss();
            }
        });
        //文字
        pop_diary_txt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(DiaryMineActivity.this, DiaryTxtActivity.class);
                intent.putExtra("anonymous", dyAnonymous);
                startActivity(intent);
                popDiaryRelease.dismiss();
            }
        });
        //照片
        pop_diary_album.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(DiaryMineActivity.this, AlbumSelectActivity.class);
                intent.putExtra("anonymous", dyAnonymous);
                startActivity(intent);
                popDiaryRelease.dismiss();
            }
        });

        //pop窗口关闭监听
        popDiaryRelease.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                backgroundAlpha(1f);
            }
        });
    }

    /**
     * 表白选择
     */
    private void initLoveReleasePop(){
        View view = LayoutInflater.from(this).inflate(R.layout.pop_love_release,null);
        popLoveRelease = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        popLoveRelease.setBackgroundDrawable(new ColorDrawable(0x00000000));

        TextView pop_release_ni = (TextView)view.findViewById(R.id.pop_release_ni);
        TextView pop_release_noni = (TextView)view.findViewById(R.id.pop_release_noni);
        TextView pop_release_dai = (TextView)view.findViewById(R.id.pop_release_dai);
        LinearLayout pop_cancel = (LinearLayout)view.findViewById(R.id.pop_cancel);

        popLoveRelease.setFocusable(true);
        popLoveRelease.setOutsideTouchable(true);
        popLoveRelease.update();

        backgroundAlpha(0.5f);

        pop_release_ni.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The chooser is dismissed before the media popup is built, so that popup's build
                // dims the window again.
                popLoveRelease.dismiss();
                // Each of the three chooser options sets its own anonymity code ("1", "3" or "2")
                // and then opens the same media popup, anchored on the release button.
                dyAnonymous = "1";
                initDiaryReleasePop();
                popDiaryRelease.showAtLocation(diary_release, Gravity.CENTER, 0, 0);
            }
        });
        pop_release_noni.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popLoveRelease.dismiss();
                dyAnonymous = "3";
                initDiaryReleasePop();
                popDiaryRelease.showAtLocation(diary_release, Gravity.CENTER, 0, 0);
            }
        });
        pop_release_dai.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popLoveRelease.dismiss();
                dyAnonymous = "2";
                initDiaryReleasePop();
                popDiaryRelease.showAtLocation(diary_release, Gravity.CENTER, 0, 0);
            }
        });
        // Cancel only closes the chooser; the dismiss listener restores the window brightness.
        pop_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popLoveRelease.dismiss();
            }
        });
        //pop窗口关闭监听
        popLoveRelease.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                backgroundAlpha(1f);
            }
        });
    }

    /**
     * 调用相册
     */
    private void pickImage() {
        boolean showCamera = true;

        // Picks a single image with the camera option shown. Passing the previous selection
        // preselects it.
        MultiImageSelector selector = MultiImageSelector.create(this);
        selector.showCamera(showCamera);
        selector.single();
        selector.origin(mSelectPath);
        selector.start(this, REQUEST_IMAGE);
    }

    /**
     * 用户信息转化
     * @param data
     */
    private void queryPersonalInfo(DiaryEntity.DiaryModel.Info data){
        // Null user info leaves the header as it was.
        if(data != null){
            // An empty background falls back to the default image. Otherwise "_thumb" is removed
            // from the address so the full-size picture loads rather than the thumbnail.
            if (Validator.isStringNULL(data.getU_bgimg())){
                diary_bg.setImageResource(R.drawable.default_headimg);
            } else{
                Glide.with(this).load(data.getU_bgimg().replace("_thumb","")).into(diary_bg);
            }
            // An empty avatar address leaves the portrait unchanged rather than clearing it.
            if (!Validator.isStringNULL(data.getU_headimg())){
                Glide.with(this).load(data.getU_headimg()).into(diary_portrait);
            }
            diary_name.setText(data.getU_name());
            diary_signature.setText(data.getU_signature());
        }
    }

    /**
     * 背景更新
     */
    private void updateDiaryBg() {
        // Builds a multipart form with the user's id, the token and the image file under the
        // "pic1" field.
        MultipartBody.Builder builder = new MultipartBody.Builder().setType(MultipartBody.FORM);
        //添加用户相关参数
        builder.addFormDataPart("u_id", sharedPreferences.getString("user_id",""));
        builder.addFormDataPart("token", sharedPreferences.getString("user_token",""));
        //file文件参数
        File file = new File(mImgPath);
        // The part is always labelled image/png, whatever the picked file's format is.
        RequestBody imageBody = RequestBody.create(MediaType.parse("image/png"), file);
        builder.addFormDataPart("pic1", file.getName(), imageBody);

        // Only the built parts are handed to the API call, not the whole multipart body.
        List<MultipartBody.Part> parts = builder.build().parts();

        RetrofitManager.getInstance().createReq(ApiServer.class)
                .updateDiaryBg(parts)
                .subscribeOn(Schedulers.io())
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
                        if (response.getStatus().equals("success")){
                            showToast("上传成功");
                            // Gson turns untyped response data into a LinkedTreeMap, and the cast
                            // assumes its values are strings.
                            LinkedTreeMap<String,String> responseMap = (LinkedTreeMap<String, String>) response.getData();
                            if (Validator.isStringNULL(responseMap.get("u_bgimg"))){
                                diary_bg.setImageResource(R.drawable.default_headimg);
                            }else {
                                // The returned background address gets the same "_thumb" removal
                                // as in queryPersonalInfo.
                                Glide.with(DiaryMineActivity.this).load(responseMap.get("u_bgimg").replace("_thumb","")).into(diary_bg);
                            }
                        }
                        dismissProcessDialog();
                    }
                });
    }

    /**
     * 处理日记列表数据
     * @param data
     */
    private void showDiaryList(boolean isRefresh, List<DiaryEntity.DiaryModel.DiaryItem> data){
        // Each item is marked as the user's own and gets a view type from dy_type: "1" is text,
        // "3" is video, and "2" is album with two or more pictures or image with exactly one. A
        // "2" with no pictures, or any other code, keeps the item's existing type.
        for (int i = 0; i < data.size(); i++){
            //设置自己
            data.get(i).setSelf(true);
            //设置日记类型
            if (data.get(i).getDy_type().equals("1")){
                data.get(i).setType(DiaryEntity.DIARY_TEXT);
            }else if (data.get(i).getDy_type().equals("3")){
                data.get(i).setType(DiaryEntity.DIARY_VIDEO);
            }else if (data.get(i).getDy_type().equals("2")){
                if (data.get(i).getDy_detail_pic().size() > 1){
                    data.get(i).setType(DiaryEntity.DIARY_ALBUM);
                }else if (data.get(i).getDy_detail_pic().size() == 1){
                    data.get(i).setType(DiaryEntity.DIARY_IMAGE);
                }
            }
        }
        // The items are appended, so a refresh has to clear mDiaryList before calling this.
        mDiaryList.addAll(data);
        mDiaryAdapter.notifyDataSetChanged();

        // For example, a page of 2 items is below PAGE_SIZE, so paging ends (isRefresh is passed
        // through as the flag); a page of 3 calls loadMoreComplete, so scrolling can ask for the
        // next page.
        if (data.size() < PAGE_SIZE){
            mDiaryAdapter.loadMoreEnd(isRefresh);
        }else {
            mDiaryAdapter.loadMoreComplete();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // A cancelled pick or any other request code is ignored.
        if (requestCode == REQUEST_IMAGE && resultCode == RESULT_OK) {
            // Get the result list of select image paths
            mSelectPath = data.getStringArrayListExtra("select_result");
            // The picker runs in single mode, so the first path is the only choice.
            mImgPath = mSelectPath.get(0);
            // An empty path skips both the upload and the dialog.
            if (!mImgPath.equals("")){
                updateDiaryBg();

                // The callbacks are delivered on the main thread after this method returns, so
                // showing the dialog after starting the upload still comes before its dismiss.
                showProcessDialog();
            }
        }
    }

    /**
     * 设置添加屏幕的背景透明度
     * @param bgAlpha
     */
    public void backgroundAlpha(float bgAlpha) {
        // Sets the alpha of the whole activity window: the popups use 0.5 to dim it and 1 to
        // restore it.
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        lp.alpha = bgAlpha; //0.0~1.0
        getWindow().setAttributes(lp);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The activity removes itself from the application's activity list and unsubscribes from
        // the default EventBus, so delete events no longer reach it once it is destroyed.
        MyApplication.getInstance().removeActivity(this);
        EventBus.getDefault().unregister(this);
    }
}
