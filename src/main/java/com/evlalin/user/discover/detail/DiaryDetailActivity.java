/*
 * Shows one diary or confession post, looked up by the id in the launching intent, with its author
 * block, text, images or video, and a two-tab list of comments and praises below. processLogic
 * starts the detail, comment and praise requests; each runs through Retrofit on an IO thread, and
 * its callback updates views on the main thread. showDiaryDetail stores mUserId, dyAnonymous and
 * mDiaryType, which the avatar, media and follow handlers read later, so those taps depend on the
 * detail having loaded. Follow, praise, delete and reply calls use the same request pattern, and
 * touches on the scroll view drive page-by-page loading for whichever tab mCurrentIndex selects.
 */
package com.evlalin.user.discover.detail;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.evlalin.user.R;
import com.evlalin.user.discover.diary.AlbumGridAdapter;
import com.evlalin.user.discover.emotion.EmotionMainFragment;
import com.evlalin.user.discover.release.VideoPlayerActivity;
import com.evlalin.user.event.Event;
import com.evlalin.user.main.BaseActivity;
import com.evlalin.user.main.MyContext;
import com.evlalin.user.nearby.person.PersonInfoActivity;
import com.evlalin.user.okhttp.ApiServer;
import com.evlalin.user.okhttp.BaseResponse;
import com.evlalin.user.okhttp.RetrofitManager;
import com.evlalin.user.util.DensityUtil;
import com.evlalin.user.util.Validator;
import com.evlalin.user.util.dialog.Dialog;
import com.evlalin.user.util.dialog.iDialogConfirmListener;
import com.evlalin.user.util.emotion.SpanStringUtils;
import com.evlalin.user.util.imgbrowser.ImageBrowserActivity;
import com.evlalin.user.util.view.MyInterceptGridView;
import com.evlalin.user.util.view.MyListView;
import com.evlalin.user.util.view.RoundImageView;
import com.bumptech.glide.Glide;

import java.io.Serializable;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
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
 * <p>说明：日记详情
 */
public class DiaryDetailActivity extends BaseActivity implements View.OnTouchListener {

    /**
     * Each thread gets its own SimpleDateFormat, because the class keeps parse state and is not
     * safe to share across threads. It is read only by getDiaryTime, to parse times in the
     * yyyy-MM-dd HH:mm:ss layout.
     */
    private static final ThreadLocal<SimpleDateFormat> dateFormat = new ThreadLocal<SimpleDateFormat>() {
        @Override
        protected SimpleDateFormat initialValue() {
            return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        }
    };
    /**
     * Intent extra keys. KEY_DIARY_ID carries the diary id, which every request sends as dy_id.
     * KEY_SOURCE and KEY_POSITION tell diaryDelete which list opened this screen and which row
     * there to remove.
     */
    public static final String KEY_DIARY_ID = "id";
    public static final String KEY_SOURCE = "source";
    public static final String KEY_POSITION = "position";
    /**
     * Values expected under KEY_SOURCE; diaryDelete maps each one to a different delete event. Any
     * other value posts no event.
     */
    public static final String SOURCE_DATUM = "datum";
    public static final String SOURCE_LOVE = "love";
    public static final String SOURCE_DIARY = "diary";
    /**
     * Tags kept on diary_praise_img to remember whether the viewer has praised the post.
     * showDiaryDetail sets the first one from is_support, and praiseHandle flips it after a
     * successful request.
     */
    public static final String TAG_PRAISE_PRESSED = "pressed";
    public static final String TAG_PRAISE_UNPRESSED = "unpressed";
    /**
     * Copied from the detail's dy_anonymous. "0" selects the plain diary layout and any other
     * value the confession layout; "1" also stops the sender avatar from opening the poster's
     * profile.
     */
    String dyAnonymous;
    /**
     * Author id taken from the detail; null until the detail request succeeds, and compared
     * against the stored user_id to tell own posts from others.
     */
    String mUserId;
    private Intent mIntent;
    private FrameLayout diary_back;
    private TextView diary_title;
    private LinearLayout diary_layout;
    private RoundImageView diary_headimg;
    private TextView diary_name;
    private LinearLayout diary_sex_layout;
    private ImageView diary_sex_symbol;
    private TextView diary_age;
    private LinearLayout diary_grade_layout;
    private TextView diary_grade;
    private LinearLayout love_layout;
    private RoundImageView diary_from_headimg;
    private RoundImageView diary_for_headimg;
    private RoundImageView diary_to_headimg;
    private LinearLayout diary_for_layout;
    private TextView diary_from_name;
    private TextView diary_for_name;
    private TextView diary_to_name;
    private ImageView diary_to;
    private ImageView diary_ni;
    private Button diary_concern_btn;
    private TextView diary_content;
    private FrameLayout diary_container;
    private ImageView diaryImg;//只有一张照片
    private TextView diary_distance, diary_time, diary_delete;
    private ImageView diary_praise_img;
    private TextView diary_comment_num, diary_praise_num;
    private MyListView diary_listview;
    private ScrollView diary_scroll_view;
    private LinearLayout diary_load_container;

    /**
     * Holds the logged-in user's id and token and the last coordinates. Every request reads them
     * at the moment it is built.
     */
    private SharedPreferences sharedPreferences = MyContext.getInstance().getSharedPreferences();
    /**
     * Parallel arrays: index 0 is the comment tab and index 1 the praise tab. The same index picks
     * the tab label, its underline image and the value stored in mCurrentIndex. Both id arrays
     * must stay the same length, since initView walks mTxtIds and uses the same index into mImgIds
     * and mImgs.
     */
    private int[] mTxtIds = new int[]{R.id.diary_comment, R.id.diary_praise};
    private TextView[] mTxts = new TextView[mTxtIds.length];
    private int[] mImgIds = new int[]{R.id.diary_divide1, R.id.diary_divide2};
    private ImageView[] mImgs = new ImageView[mImgIds.length];

    /**
     * The refresh queries clear and refill these lists in place before showCurrentList builds
     * adapters over them. Load-more appends to them and then notifies the adapter.
     */
    private DiaryCommentAdapter mCommentAdapter;
    private List<ItemDiaryComment> mCommentList = new ArrayList<ItemDiaryComment>();
    private List<ItemDiaryComment> mPraiseList = new ArrayList<ItemDiaryComment>();
    private DiaryPraiseAdapter mPraiseAdapter;
    /**
     * Set when a drag reaches the bottom of the scroll view, and consumed by the next finger lift
     * to fire one load-more.
     */
    boolean isLoad = false;
    /**
     * 0 for the comment tab, 1 for the praise tab, default 0; decides which list load-more fetches
     * and whether a praise refresh rebinds the list view.
     */
    int mCurrentIndex;
    /**
     * Full image addresses handed to the image browser when the media area is tapped;
     * showDiaryImage rebuilds it.
     */
    private List<String> albumList = new ArrayList<String>();
    private MyInterceptGridView albumGrid;
    private ImageView videoScreenshot;
    int mCommentPage = 1;//评论列表页码
    int mPraisePage = 1;//赞列表页码
    String mVideoUri;//视频播放地址
    String mVideoScreen;//视频截图地址

    private int lastY; //最后一次滑动
    String mDiaryType;//日记类型：2 图片，3 视频

    /**
     * Input panel fragment created in initEmotionMainFragment. Both back handlers call it without
     * a null check, so they assume processLogic has already run.
     */
    private EmotionMainFragment emotionMainFragment;

    @Override
    protected void initView(Bundle savedInstanceState) {
        // setContentView must come first, since every findViewById below looks in this layout. The
        // intent is cached here because the request builders read the diary id, source and
        // position from it.
        setContentView(R.layout.activity_diary_detail);
        mIntent = getIntent();
        diary_back = (FrameLayout) findViewById(R.id.diary_back);
        diary_title = (TextView) findViewById(R.id.diary_title);
        diary_layout = (LinearLayout) findViewById(R.id.diary_layout);
        diary_headimg = (RoundImageView) findViewById(R.id.diary_headimg);
        diary_name = (TextView) findViewById(R.id.diary_name);
        diary_sex_layout = (LinearLayout) findViewById(R.id.diary_sex_layout);
        diary_sex_symbol = (ImageView) findViewById(R.id.diary_sex_symbol);
        diary_age = (TextView) findViewById(R.id.diary_age);
        diary_grade_layout = (LinearLayout) findViewById(R.id.diary_grade_layout);
        diary_grade = (TextView) findViewById(R.id.diary_grade);
        love_layout = (LinearLayout) findViewById(R.id.love_layout);
        diary_from_headimg = (RoundImageView) findViewById(R.id.detail_from_headimg);
        diary_for_headimg = (RoundImageView) findViewById(R.id.detail_for_headimg);
        diary_to_headimg = (RoundImageView) findViewById(R.id.detail_to_headimg);
        diary_for_layout = (LinearLayout) findViewById(R.id.detail_for_layout);
        diary_from_name = (TextView) findViewById(R.id.detail_from_name);
        diary_for_name = (TextView) findViewById(R.id.detail_for_name);
        diary_to_name = (TextView) findViewById(R.id.detail_to_name);
        diary_to = (ImageView) findViewById(R.id.detail_to);
        diary_ni = (ImageView) findViewById(R.id.detail_ni);
        diary_concern_btn = (Button) findViewById(R.id.diary_concern_btn);
        diary_content = (TextView) findViewById(R.id.diary_content_txt);
        diary_container = (FrameLayout) findViewById(R.id.diary_contains);
        diary_distance = (TextView) findViewById(R.id.diary_distance);
        diary_time = (TextView) findViewById(R.id.diary_time);
        diary_delete = (TextView) findViewById(R.id.diary_delete);
        diary_praise_img = (ImageView) findViewById(R.id.diary_praise_img);
        diary_comment_num = (TextView) findViewById(R.id.diary_comment_num);
        diary_praise_num = (TextView) findViewById(R.id.diary_praise_num);
        diary_scroll_view = (ScrollView) findViewById(R.id.diary_scroll_view);
        diary_load_container = (LinearLayout) findViewById(R.id.footview_container);
        // The paging footer starts hidden; only onTouch shows it, when the bottom is reached.
        diary_load_container.setVisibility(View.GONE);
        diary_scroll_view.scrollTo(0, 0);
        // Gives each tab label a listener that carries its index, and fills mImgs from the same
        // index.
        for (int i = 0; i < mTxtIds.length; i++) {
            mTxts[i] = (TextView) findViewById(mTxtIds[i]);
            mTxts[i].setOnClickListener(new MySelectListener(i));
            mImgs[i] = (ImageView) findViewById(mImgIds[i]);
        }
        diary_listview = (MyListView) findViewById(R.id.diary_listview);
        diary_listview.setFocusable(false);
    }

    @Override
    protected void processLogic(Bundle savedInstanceState) {
        // The panel is set up before any request and binds to diary_listview, so it needs the
        // views found in initView. Without an intent nothing is requested and the screen stays
        // empty.
        initEmotionMainFragment();
        if (mIntent != null) {
            // The three requests run independently. Each callback calls dismissProcessDialog on
            // success, on a failed status and on error.
            loadDiaryDetail();
            queryCommentList();
            queryPraiseList();
            showProcessDialog();
        }
    }

    @Override
    protected void setListener() {
        diary_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        diary_headimg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Taps before the detail has loaded do nothing, and the viewer's own avatar opens
                // no profile.
                if (mUserId == null) {
                    return;
                }
                //防止点击自己的头像出错
                if (!mUserId.equals(sharedPreferences.getString("user_id", ""))) {
                    Intent personInfoIntent = new Intent(DiaryDetailActivity.this, PersonInfoActivity.class);
                    personInfoIntent.putExtra("id", mUserId);
                    startActivity(personInfoIntent);
                }
            }
        });
        diary_from_headimg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same profile jump from the confession layout. It is skipped for the viewer's own
                // post and when dy_anonymous is "1"; both fields are filled by showDiaryDetail.
                if (!mUserId.equals(sharedPreferences.getString("user_id", "")) && !dyAnonymous.equals("1")) {
                    Intent personInfoIntent = new Intent(DiaryDetailActivity.this, PersonInfoActivity.class);
                    personInfoIntent.putExtra("id", mUserId);
                    startActivity(personInfoIntent);
                }
            }
        });
        diary_concern_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The button's current label is the follow state: concernHandle reads it back
                // after the request to decide the new label.
                concernHandle();
                showProcessDialog();
            }
        });
        diary_scroll_view.setOnTouchListener(this);
        diary_container.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Type "3" plays the video with the stored address and screenshot. Type "2" opens
                // the image browser at the first picture with the full-size address list. Other
                // types do nothing.
                if (mDiaryType.equals("3")) {
                    Intent playVideoIntent = new Intent(DiaryDetailActivity.this, VideoPlayerActivity.class);
                    playVideoIntent.putExtra("uri", mVideoUri);
                    playVideoIntent.putExtra("screen", mVideoScreen);
                    startActivity(playVideoIntent);
                } else if (mDiaryType.equals("2")) {
                    Intent intent = new Intent(DiaryDetailActivity.this, ImageBrowserActivity.class);
                    intent.putExtra("position", 0);
                    intent.putExtra("albums", (Serializable) albumList);
                    intent.putExtra("source", "network");
                    startActivity(intent);
                    overridePendingTransition(R.anim.zoom_enter, 0);
                }
            }
        });
        diary_delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Deletion runs only after the user confirms in the dialog.
                Dialog.showDialog(DiaryDetailActivity.this, "确定删除吗？", null, new iDialogConfirmListener() {
                    @Override
                    public void onClick() {
                        diaryDelete();
                        showProcessDialog();
                    }
                });
            }
        });
        diary_praise_img.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The tag is null until showDiaryDetail has run, so early taps are ignored. After
                // that it holds the praise state, which praiseHandle flips on success.
                if (diary_praise_img.getTag() == null) {
                    return;
                }
                praiseHandle(diary_praise_img.getTag().toString());
                showProcessDialog();
            }
        });
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Infinite paging for whichever tab is showing: a move that lands exactly at the bottom
        // arms the load, and the next lift fires it.
        switch (event.getAction()) {
            case MotionEvent.ACTION_UP:
                if (isLoad == true) {
                    isLoad = false;
                    // isLoad is cleared first, so one lift fires only one request.
                    if (mCurrentIndex == 0) {
                        commentLoadMore();
                    } else {
                        praiseLoadMore();
                    }
                }
                break;
            case MotionEvent.ACTION_MOVE:
                lastY = diary_scroll_view.getScrollY();
                View contentView = diary_scroll_view.getChildAt(0);
                // Bottom test: the scroll offset equals content height minus viewport height. For
                // example, 1800 px of content in a 1200 px view is at the bottom when getScrollY()
                // is 600. lastY > 0 keeps a page that cannot scroll (offset 0, difference 0) from
                // triggering a load.
                if (lastY > 0 && lastY == contentView.getHeight()
                        - diary_scroll_view.getHeight()) {
                    diary_load_container.setVisibility(View.VISIBLE);
                    isLoad = true;
                }
                break;
        }
        // Returning false lets the scroll view keep handling the touch and scroll normally.
        return false;
    }

    /**
     * Switches tabs: moves the underline, builds a fresh adapter over the list kept for that tab
     * and sets it on the list view. The portrait listener looks up the sender at the reported
     * position in that same list.
     */
    private void showCurrentList(int selectId) {
        mCurrentIndex = selectId;
        if (selectId == 0) {
            mImgs[0].setVisibility(View.VISIBLE);
            mImgs[1].setVisibility(View.INVISIBLE);
            mCommentAdapter = new DiaryCommentAdapter(this, mCommentList);
            diary_listview.setAdapter(mCommentAdapter);
            mCommentAdapter.setOnPortraitClickListener(new DiaryCommentAdapter.PortraitClickListener() {
                @Override
                public void onPortrait(View view, int position) {
                    //防止点击自己的头像出错
                    if (!mCommentList.get(position).getSenderId().equals(sharedPreferences.getString("user_id", ""))) {
                        Intent personInfoIntent = new Intent(DiaryDetailActivity.this, PersonInfoActivity.class);
                        personInfoIntent.putExtra("id", mCommentList.get(position).getSenderId());
                        startActivity(personInfoIntent);
                    }
                }
            });
        }
        if (selectId == 1) {
            mImgs[0].setVisibility(View.INVISIBLE);
            mImgs[1].setVisibility(View.VISIBLE);
            mPraiseAdapter = new DiaryPraiseAdapter(this, mPraiseList);
            diary_listview.setAdapter(mPraiseAdapter);
            mPraiseAdapter.setOnPortraitClickListener(new DiaryPraiseAdapter.PortraitClickListener() {
                @Override
                public void onPortrait(View view, int position) {
                    //防止点击自己的头像出错
                    if (!mPraiseList.get(position).getSenderId().equals(sharedPreferences.getString("user_id", ""))) {
                        Intent personInfoIntent = new Intent(DiaryDetailActivity.this, PersonInfoActivity.class);
                        personInfoIntent.putExtra("id", mPraiseList.get(position).getSenderId());
                        startActivity(personInfoIntent);
                    }
                }
            });
        }
    }

    /**
     * Sends the diary id with the viewer's id, token and stored lng/lat. On success
     * showDiaryDetail fills the header, body and media. A non-success status leaves the views as
     * they were.
     */
    private void loadDiaryDetail() {
        Map<String, String> data = new HashMap<>();
        data.put("u_id", sharedPreferences.getString("user_id", ""));
        data.put("token", sharedPreferences.getString("user_token", ""));
        data.put("dy_id", mIntent.getStringExtra(KEY_DIARY_ID));
        data.put("lng", sharedPreferences.getString("lng", ""));
        data.put("lat", sharedPreferences.getString("lat", ""));
        RetrofitManager.getInstance().createReq(ApiServer.class).loadDiaryDetail(data)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io()).subscribe(new Subscriber<DetailEntity>() {
            @Override
            public void onCompleted() {
            }

            @Override
            public void onError(Throwable e) {
                dismissProcessDialog();
            }

            @Override
            public void onNext(DetailEntity response) {
                if (response.getStatus().equals("success")) {
                    DetailEntity.Detail detail = response.getData();
                    showDiaryDetail(detail);
                }
                dismissProcessDialog();
            }
        });
    }

    /**
     * Deletes the diary, tells the list this screen came from to drop the row at the position
     * passed in, and closes the screen.
     */
    private void diaryDelete() {
        Map<String, String> data = new HashMap<>();
        data.put("dy_id", mIntent.getStringExtra(KEY_DIARY_ID));
        data.put("u_id", sharedPreferences.getString("user_id", ""));
        data.put("token", sharedPreferences.getString("user_token", ""));
        RetrofitManager.getInstance().createReq(ApiServer.class).diaryDelete(data)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io()).subscribe(new Subscriber<BaseResponse>() {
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
                    // KEY_SOURCE picks one of three event types. Each event carries true and the
                    // row position, which defaults to 0 when the extra is missing.
                    if (mIntent.getStringExtra(KEY_SOURCE).equals(SOURCE_DATUM)) {
                        EventBus.getDefault().post(new Event.DatumDeleteEvent(true, mIntent.getIntExtra(KEY_POSITION, 0)));
                    } else if (mIntent.getStringExtra(KEY_SOURCE).equals(SOURCE_LOVE)) {
                        EventBus.getDefault().post(new Event.LoveDeleteEvent(true, mIntent.getIntExtra(KEY_POSITION, 0)));
                    } else if (mIntent.getStringExtra(KEY_SOURCE).equals(SOURCE_DIARY)) {
                        EventBus.getDefault().post(new Event.DiaryDeleteEvent(true, mIntent.getIntExtra(KEY_POSITION, 0)));
                    }
                    // finish runs only on success; after a failed status the screen stays open and
                    // only the dialog closes.
                    finish();
                }
                dismissProcessDialog();
            }
        });
    }

    /**
     * Sends the author id as cn_buid. The same call serves both follow and unfollow; the button
     * label decides how the result is shown.
     */
    private void concernHandle() {
        Map<String, String> data = new HashMap<>();
        data.put("cn_buid", mUserId);
        data.put("u_id", sharedPreferences.getString("user_id", ""));
        data.put("token", sharedPreferences.getString("user_token", ""));
        RetrofitManager.getInstance().createReq(ApiServer.class).concernHandel(data)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io()).subscribe(new Subscriber<BaseResponse>() {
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
                    // The label shown before the call decides the outcome. "取消关注" becomes "+ 关注"
                    // in the add color; any other label becomes "取消关注" in the followed color.
                    if (diary_concern_btn.getText().toString().equals("取消关注")) {
                        showToast("关注取消");
                        diary_concern_btn.setText("+ 关注");
                        diary_concern_btn.setTextColor(getResources().getColor(R.color.concern_add));
                    } else {
                        showToast("关注成功");
                        diary_concern_btn.setText("取消关注");
                        diary_concern_btn.setTextColor(getResources().getColor(R.color.concern_had));
                    }
                }
                dismissProcessDialog();
            }
        });
    }

    /**
     * First page of comments. It sends page "0", and on success sets mCommentPage to 1 so the next
     * load-more asks for page 1. The list is cleared first, so a refresh after a reply replaces
     * the rows instead of adding to them. A successful result always switches to the comment tab.
     */
    private void queryCommentList() {
        Map<String, String> data = new HashMap<>();
        data.put("u_id", sharedPreferences.getString("user_id", ""));
        data.put("token", sharedPreferences.getString("user_token", ""));
        data.put("dy_id", mIntent.getStringExtra(KEY_DIARY_ID));
        data.put("page", "0");
        RetrofitManager.getInstance().createReq(ApiServer.class).queryCommentList(data)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io()).subscribe(new Subscriber<CommentEntity>() {
            @Override
            public void onCompleted() {
            }

            @Override
            public void onError(Throwable e) {
                dismissProcessDialog();
            }

            @Override
            public void onNext(CommentEntity response) {
                if (response.getStatus().equals("success")) {
                    mCommentPage = 1;
                    mCommentList.clear();
                    showDiaryComments(response.getData());
                    showCurrentList(0);
                }
                dismissProcessDialog();
            }
        });
    }

    /**
     * Next page of comments. It sends mCommentPage and advances it only on success, so a failed
     * page is asked for again next time. For example, after the first load the value is 1: this
     * call asks for page 1 and leaves 2.
     */
    private void commentLoadMore() {
        Map<String, String> data = new HashMap<>();
        data.put("u_id", sharedPreferences.getString("user_id", ""));
        data.put("token", sharedPreferences.getString("user_token", ""));
        data.put("dy_id", mIntent.getStringExtra(KEY_DIARY_ID));
        data.put("page", "" + mCommentPage);
        RetrofitManager.getInstance().createReq(ApiServer.class).queryCommentList(data)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io()).subscribe(new Subscriber<CommentEntity>() {
            @Override
            public void onCompleted() {
            }

            // Paging shows no progress dialog, so an error only hides the footer.
            @Override
            public void onError(Throwable e) {
                diary_load_container.setVisibility(View.GONE);
            }

            @Override
            public void onNext(CommentEntity response) {
                if (response.getStatus().equals("success")) {
                    mCommentPage++;
                    showDiaryComments(response.getData());
                    // The comment adapter exists only after showCurrentList(0) has run.
                    if (mCommentAdapter != null) {
                        mCommentAdapter.notifyDataSetChanged();
                    }
                }
                diary_load_container.setVisibility(View.GONE);
            }
        });
    }

    /**
     * First page of praises, with the same page reset as the comment query. It rebinds the list
     * view only when the praise tab is showing, so a refresh after praising does not move the
     * viewer off the comment tab.
     */
    private void queryPraiseList() {
        Map<String, String> data = new HashMap<>();
        data.put("u_id", sharedPreferences.getString("user_id", ""));
        data.put("token", sharedPreferences.getString("user_token", ""));
        data.put("dy_id", mIntent.getStringExtra(KEY_DIARY_ID));
        data.put("page", "0");
        RetrofitManager.getInstance().createReq(ApiServer.class).queryPraiseList(data)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io()).subscribe(new Subscriber<PraiseEntity>() {
            @Override
            public void onCompleted() {
            }

            @Override
            public void onError(Throwable e) {
                dismissProcessDialog();
            }

            @Override
            public void onNext(PraiseEntity response) {
                if (response.getStatus().equals("success")) {
                    mPraisePage = 1;
                    mPraiseList.clear();
                    showDiaryPraises(response.getData());
                    if (mCurrentIndex == 1) {
                        showCurrentList(1);
                    }
                }
                dismissProcessDialog();
            }
        });
    }

    /**
     * Same paging as commentLoadMore, applied to the praise list and mPraisePage.
     */
    private void praiseLoadMore() {
        Map<String, String> data = new HashMap<>();
        data.put("u_id", sharedPreferences.getString("user_id", ""));
        data.put("token", sharedPreferences.getString("user_token", ""));
        data.put("dy_id", mIntent.getStringExtra(KEY_DIARY_ID));
        data.put("page", "" + mPraisePage);
        RetrofitManager.getInstance().createReq(ApiServer.class).queryPraiseList(data)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io()).subscribe(new Subscriber<PraiseEntity>() {
            @Override
            public void onCompleted() {
            }

            @Override
            public void onError(Throwable e) {
                diary_load_container.setVisibility(View.GONE);
            }

            @Override
            public void onNext(PraiseEntity response) {
                if (response.getStatus().equals("success")) {
                    mPraisePage++;
                    showDiaryPraises(response.getData());
                    mPraiseAdapter.notifyDataSetChanged();
                }
                diary_load_container.setVisibility(View.GONE);
            }
        });
    }

    /**
     * Runs from processLogic before any request. It must follow initView, because it binds the
     * panel to diary_listview.
     */
    public void initEmotionMainFragment(){
        // 构建传递参数
        Bundle bundle =new Bundle();
        // 绑定主内容编辑框
        bundle.putBoolean("bind_to_edittext",true);
        // 不隐藏输入栏的编辑框和按钮
        bundle.putBoolean("hide bar's editText and btn",false);
        //创建修改实例
        emotionMainFragment =(EmotionMainFragment) EmotionMainFragment.newInstance(EmotionMainFragment.class,bundle);
        // The emotion panel is bound to diary_listview as its content view and added to the back
        // stack. The back key is offered to it first in onKeyDown.
        emotionMainFragment.bindToContentView(diary_listview);
        //用fragment替换表情面板布局
        FragmentTransaction transaction =getSupportFragmentManager().beginTransaction();
        transaction.replace(R.id.diary_emotionview_layout,emotionMainFragment);
        transaction.addToBackStack(null);
        //提交修改
        transaction.commit();
    }

    /**
     * The request carries no praise state. The tag captured at tap time only decides which icon
     * and tag to show once the call succeeds.
     */
    private void praiseHandle(final String tag) {
        Map<String, String> data = new HashMap<>();
        data.put("dy_id", mIntent.getStringExtra(KEY_DIARY_ID));
        data.put("u_id", sharedPreferences.getString("user_id", ""));
        data.put("token", sharedPreferences.getString("user_token", ""));
        RetrofitManager.getInstance().createReq(ApiServer.class).praiseHandel(data)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io()).subscribe(new Subscriber<BaseResponse>() {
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
                    if (tag.equals(TAG_PRAISE_UNPRESSED)) {
                        diary_praise_img.setImageResource(R.drawable.diary_praise_pressed);
                        diary_praise_img.setTag(TAG_PRAISE_PRESSED);
                    } else {
                        diary_praise_img.setImageResource(R.drawable.diary_praise);
                        diary_praise_img.setTag(TAG_PRAISE_UNPRESSED);
                    }
                    // The praise list is reloaded from page 0 so the praise tab shows the change.
                    queryPraiseList();
                }
                dismissProcessDialog();
            }
        });
    }

    /**
     * Receives a reply from the input panel, delivered on the main thread, and posts it as a
     * comment on this diary. c_ruid takes the reply target id from the event. On success the
     * comment list reloads from page 0, which also switches to the comment tab.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onDiaryReplyEvent(Event.DiaryReplyEvent diaryReplyEvent) {
        Map<String, String> data = new HashMap<>();
        data.put("dy_id", mIntent.getStringExtra(KEY_DIARY_ID));
        data.put("c_ruid", diaryReplyEvent.getReplyId());
        data.put("c_content", diaryReplyEvent.getContent());
        data.put("u_id", sharedPreferences.getString("user_id", ""));
        data.put("token", sharedPreferences.getString("user_token", ""));
        RetrofitManager.getInstance().createReq(ApiServer.class).commentReply(data)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io()).subscribe(new Subscriber<BaseResponse>() {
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
                    showToast("发送成功");
                    queryCommentList();
                }
                dismissProcessDialog();
            }
        });
    }

    /**
     * Fills the screen from the detail, starting with ownership. On the viewer's own post the
     * delete action shows and the follow button hides. On other posts, is_concern "1" shows the "+
     * 关注" label and any other value shows "取消关注".
     */
    private void showDiaryDetail(DetailEntity.Detail detail) {
        //用户自己或他人内容判断，用户id
        mUserId = detail.getU_id();
        if (mUserId.equals(sharedPreferences.getString("user_id", ""))) {
            diary_delete.setVisibility(View.VISIBLE);
            diary_concern_btn.setVisibility(View.GONE);
        } else {
            diary_delete.setVisibility(View.GONE);
            if (detail.getIs_concern().equals("1")) {
                diary_concern_btn.setText("+ 关注");
                diary_concern_btn.setTextColor(getResources().getColor(R.color.concern_add));
            } else {
                diary_concern_btn.setText("取消关注");
                diary_concern_btn.setTextColor(getResources().getColor(R.color.concern_had));
            }
        }
        //代写用户匿名判断，dy_anonymous 为 0 时是日记
        dyAnonymous = detail.getDy_anonymous();
        // "0" uses the diary header with avatar, name, sex badge, age and score. Any other value
        // uses the confession layout titled 表白正文.
        if (dyAnonymous.equals("0")) {
            diary_title.setText("日记正文");
            diary_layout.setVisibility(View.VISIBLE);
            love_layout.setVisibility(View.GONE);
            if (!detail.getU_headimg().equals("")) {
                Glide.with(this).load(detail.getU_headimg()).into(diary_headimg);
            } else {
                diary_headimg.setImageResource(R.drawable.default_headimg);
            }
            diary_name.setText(detail.getU_name());
            if (detail.getU_sex().equals("1")) {
                diary_sex_layout.setBackgroundResource(R.drawable.bg_sex_male);
                diary_sex_symbol.setImageResource(R.drawable.sex_male_white);
            } else {
                diary_sex_layout.setBackgroundResource(R.drawable.bg_sex_female);
                diary_sex_symbol.setImageResource(R.drawable.sex_female_white);
            }
            diary_age.setText(detail.getU_age());
            diary_grade_layout.setBackgroundResource(R.drawable.bg_grade);
            diary_grade.setText(detail.getU_score());
        } else {
            diary_title.setText("表白正文");
            diary_layout.setVisibility(View.GONE);
            love_layout.setVisibility(View.VISIBLE);
            // "1" hides the sender: a default image, no sender name, and only the dy_to name,
            // shown with the diary_ni marker. Other values show the poster's avatar and name. "2"
            // shows dy_for and dy_to in separate fields, and "3" puts dy_to into the for-name
            // field and hides the to-name field.
            if (dyAnonymous.equals("1")) {
                diary_from_headimg.setImageResource(R.drawable.default_love);
                diary_from_name.setVisibility(View.GONE);
                diary_for_layout.setVisibility(View.GONE);
                diary_for_name.setText(detail.getDy_to());
                diary_to.setVisibility(View.GONE);
                diary_ni.setVisibility(View.VISIBLE);
                diary_to_name.setVisibility(View.GONE);
            } else {
                if (!Validator.isStringNULL(detail.getU_headimg())) {
                    Glide.with(this).load(detail.getU_headimg()).crossFade().into(diary_from_headimg);
                }
                diary_from_name.setVisibility(View.VISIBLE);
                diary_from_name.setText(detail.getU_name());
                if (detail.getDy_anonymous().equals("2")) {
                    diary_for_layout.setVisibility(View.VISIBLE);
                    diary_for_name.setText(detail.getDy_for());
                    diary_to_name.setText(detail.getDy_to());
                    diary_to_name.setVisibility(View.VISIBLE);
                } else if (detail.getDy_anonymous().equals("3")) {
                    diary_for_layout.setVisibility(View.GONE);
                    diary_for_name.setText(detail.getDy_to());
                    diary_to_name.setVisibility(View.GONE);
                }
                diary_to.setVisibility(View.VISIBLE);
                diary_ni.setVisibility(View.GONE);
            }
        }
        // The body text is converted by SpanStringUtils before display, and an empty body hides
        // the text view.
        diary_content.setText(SpanStringUtils.getEmotionContent(1, this, diary_content, detail.getDy_content()));
        if (detail.getDy_content().equals("")) {
            diary_content.setVisibility(View.GONE);
        }
        // The distance is shown only when dy_show is "1".
        if (detail.getDy_show().equals("1")) {
            diary_distance.setText(detail.getMile_distance());
            diary_distance.setVisibility(View.VISIBLE);
        } else {
            diary_distance.setVisibility(View.GONE);
        }
        // Keeps characters 5 to 15 of the creation time, which for a value in the yyyy-MM-dd
        // HH:mm:ss layout is MM-dd HH:mm. A string shorter than 16 characters makes substring
        // throw.
        diary_time.setText(detail.getDy_gmt_create().substring(5, 16));
        diary_comment_num.setText("(" + detail.getDy_comment_num() + ")");
        diary_praise_num.setText("(" + detail.getDy_support_num() + ")");
        // is_support "2" shows the praised icon. Any other value shows the plain icon.
        if (detail.getIs_support().equals("2")) {
            diary_praise_img.setImageResource(R.drawable.diary_praise_pressed);
            diary_praise_img.setTag(TAG_PRAISE_PRESSED);
        } else {
            diary_praise_img.setImageResource(R.drawable.diary_praise);
            diary_praise_img.setTag(TAG_PRAISE_UNPRESSED);
        }
        // Only type "3" (video) and type "2" (images) fill the media area. mDiaryType is stored
        // for the tap handler on the media container.
        if (detail.getDy_type().equals("3")) {
            showDiaryVideo(detail.getDy_video(), detail.getDy_video_pic());
        } else if (detail.getDy_type().equals("2")) {
            showDiaryImage(detail.getDy_detail_pic());
        }
        mDiaryType = detail.getDy_type();
    }

    /**
     * Stores the addresses for the tap handler, replaces the container's content and sizes the
     * screenshot to a fixed 150 x 200 dp box.
     */
    private void showDiaryVideo(String uri, String screen) {
        mVideoUri = uri;
        mVideoScreen = screen;
        diary_container.removeAllViews();
        diary_container.setVisibility(View.VISIBLE);
        View videoView = LayoutInflater.from(this).inflate(R.layout.include_diary_video, null);
        videoScreenshot = (ImageView) videoView.findViewById(R.id.diary_screenshot);
        Glide.with(this).load(screen).into(videoScreenshot);
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(ViewGroup.LayoutParams
                .WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        lp.width = DensityUtil.dip2px(this, 150);
        lp.height = DensityUtil.dip2px(this, 200);
        videoScreenshot.setLayoutParams(lp);
        diary_container.addView(videoView);
    }

    /**
     * Two or more pictures go into a grid. Its adapter gets the raw paths, while albumList gets
     * the same paths behind a fixed host prefix for the full-size browser. A single picture is
     * shown on its own. An empty list leaves the container visible but empty.
     */
    private void showDiaryImage(List<DetailEntity.Detail.AlbumItem> pictures) {
        diary_container.removeAllViews();
        diary_container.setVisibility(View.VISIBLE);
        if (pictures.size() > 1) {
            View albumView = LayoutInflater.from(this).inflate(R.layout.include_diary_album, null);
            albumGrid = (MyInterceptGridView) albumView.findViewById(R.id.diary_album);
            albumList.clear();
            List<String> thumbList = new ArrayList<>();
            for (int i = 0; i < pictures.size(); i++) {
                DetailEntity.Detail.AlbumItem album = pictures.get(i);
                albumList.add("http://images.example" + album.getPic());
                thumbList.add(album.getPic());
            }
            AlbumGridAdapter albumAdapter = new AlbumGridAdapter(this, thumbList);
            albumGrid.setAdapter(albumAdapter);
            diary_container.addView(albumView);
        } else if (pictures.size() == 1) {
            DetailEntity.Detail.AlbumItem album = pictures.get(0);
            View imgView = LayoutInflater.from(this).inflate(R.layout.include_diary_image, null);
            diaryImg = (ImageView) imgView.findViewById(R.id.diary_image);
            Glide.with(this).load("http://images.example" + album.getPic()).into(diaryImg);
            albumList.clear();
            albumList.add("http://images.example" + album.getPic());
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams
                    .WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            // A single image is sized by its aspect ratio. Portrait keeps a 240 dp height and
            // scales the width: 600 x 800 gives a ratio of 0.75, so 180 x 240 dp. Landscape or
            // square keeps a 120 dp width: 800 x 600 gives 120 x 90 dp.
            float width = album.getWidth();
            float height = album.getHeight();
            if (width / height < 1) {
                float imgWidth = 240 * (width / height);
                lp.width = DensityUtil.dip2px(this, (int) imgWidth);
                lp.height = DensityUtil.dip2px(this, 240);
            } else {
                float imgHeight = 120 * (height / width);
                lp.width = DensityUtil.dip2px(this, 120);
                lp.height = DensityUtil.dip2px(this, (int) imgHeight);
            }
            diaryImg.setLayoutParams(lp);
            diary_container.addView(imgView);
        }
    }

    /**
     * Appends each page from its last item to its first, so rows within a page appear in the
     * reverse of the response order. Send times are cut to MM-dd HH:mm, like the detail time.
     */
    private void showDiaryComments(List<CommentEntity.CommentItem> entities) {
        for (int c = entities.size() - 1; c > -1; c--) {
            CommentEntity.CommentItem entity = entities.get(c);
            ItemDiaryComment item = new ItemDiaryComment();
            item.setCommentId(entity.getC_id());
            item.setSenderId(entity.getSu_id());
            item.setSenderPortrait(entity.getSu_headimg());
            item.setSenderName(entity.getSu_name());
            item.setSendTime(entity.getC_gmt_create().substring(5, 16));
            item.setOppositeId(entity.getRu_id() + "");
            item.setOppositeName(entity.getRu_name() + "");
            item.setContent(entity.getC_content());
            mCommentList.add(item);
        }
    }

    /**
     * Praise rows reuse ItemDiaryComment with only the id, sender id, avatar and name filled in,
     * and keep the response order.
     */
    private void showDiaryPraises(List<PraiseEntity.PraiseItem> entities) {
        for (int c = 0; c < entities.size(); c++) {
            PraiseEntity.PraiseItem entity = entities.get(c);
            ItemDiaryComment item = new ItemDiaryComment();
            item.setCommentId(entity.getC_id());
            item.setSenderId(entity.getU_id());
            item.setSenderPortrait(entity.getU_headimg());
            item.setSenderName(entity.getU_name());
            mPraiseList.add(item);
        }
    }

    /**
     * Turns a yyyy-MM-dd HH:mm:ss time into a relative label, using the elapsed whole hours and
     * the leftover minutes. For example, 90 minutes ago gives 1 hour and 30 minutes, so "1小时前"; 2
     * minutes ago gives 0 hours and "刚刚". Text that does not parse returns "".
     */
    private String getDiaryTime(String sendtime) {
        String time = "";
        try {
            Date currentDate = new Date();
            Date diaryDate = dateFormat.get().parse(sendtime);
            Calendar cal = Calendar.getInstance();
            cal.setTime(currentDate);
            long currentTimeMillis = cal.getTimeInMillis();
            cal.setTime(diaryDate);
            long diaryTimeMillis = cal.getTimeInMillis();
            int hourofmilli = (int) ((currentTimeMillis - diaryTimeMillis) / (1000 * 60 * 60));
            // Leftover minutes and seconds after removing the whole hours. For example, 5430 s is
            // 1 h; then (5430 - 3600) / 60 = 30 min, and 5430 - 3600 - 1800 = 30 s.
            int minofmilli = (int) ((currentTimeMillis - diaryTimeMillis) / 1000 - hourofmilli * 60 * 60)
                    / 60;
            int secofmilli = (int) ((currentTimeMillis - diaryTimeMillis) / 1000 - hourofmilli
                    * 60 * 60 - minofmilli * 60);
            if (hourofmilli == 0) {
                if (minofmilli < 3) {
                    time = "刚刚";
                } else {
                    time = minofmilli + "分钟前";
                }
            } else if (hourofmilli > 0 && hourofmilli < 24) {
                time = hourofmilli + "小时前";
            } else if (hourofmilli > 24 && hourofmilli < 48) {
                time = "昨天";
            } else if (hourofmilli > 48 && (hourofmilli / 24) < 30) {
                time = hourofmilli / 24 + "天前";
            } else if ((hourofmilli / 24) > 30 && (hourofmilli / 24) < 365) {
                time = hourofmilli / 24 / 30 + "月前";
            } else if ((hourofmilli / 24) > 365) {
                time = sendtime;
            }
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return time;
    }

    /**
     * Tab click handler that carries its tab index. Switching tabs also hides the paging footer.
     */
    private class MySelectListener implements View.OnClickListener {

        int index;

        public MySelectListener(int id) {
            index = id;
        }

        @Override
        public void onClick(View v) {
            showCurrentList(index);
            diary_load_container.setVisibility(View.GONE);
        }
    }

    /**
     * The emotion panel gets the back press first; default back handling runs only when the panel
     * does not take it.
     */
    @Override
    public void onBackPressed() {
        //拦截物理返回键事件
        if (!emotionMainFragment.isInterceptBackPress()) {
            super.onBackPressed();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The first back key press goes to the emotion panel first and finishes the activity when
        // the panel does not take it. The event is consumed either way, so the input bar is not
        // popped off the back stack. Held-down repeats fall through to the default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            if (!emotionMainFragment.isInterceptBackPress()) {
                finish();
            }
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}
