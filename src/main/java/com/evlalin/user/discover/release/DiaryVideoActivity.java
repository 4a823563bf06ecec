/*
 * Takes a local video path and a mode value from the intent, saves one frame as a cover, and
 * uploads the video and cover with the VOD client, using temporary credentials it first fetches
 * from the server. A successful upload stores the video id, and that id is what lets the release
 * button act. On release, the server is asked for the uploaded video's cover and play URLs, and
 * the diary is then posted with the text, location, display flag and mode-specific recipient
 * fields. The credential fields, mVideoId and the two upload URL fields are shared state, filled
 * in that order by the async callbacks. Leaving asks for confirmation and deletes the local files
 * when the source is "crop".
 */
package com.evlalin.user.discover.release;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.text.InputFilter;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evlalin.user.R;
import com.evlalin.user.discover.emotion.EmotionMainFragment;
import com.evlalin.user.main.BaseActivity;
import com.evlalin.user.main.MyContext;
import com.evlalin.user.okhttp.ApiServer;
import com.evlalin.user.okhttp.BaseResponse;
import com.evlalin.user.okhttp.RetrofitManager;
import com.evlalin.user.personal.certify.SaveTestPhotoInstance;
import com.evlalin.user.util.cropimg.FileUtils;
import com.evlalin.user.util.dialog.Dialog;
import com.evlalin.user.util.dialog.iDialogConfirmListener;
import com.alibaba.sdk.android.vod.upload.VODSVideoUploadCallback;
import com.alibaba.sdk.android.vod.upload.VODSVideoUploadClient;
import com.alibaba.sdk.android.vod.upload.VODSVideoUploadClientImpl;
import com.alibaba.sdk.android.vod.upload.model.SvideoInfo;
import com.alibaba.sdk.android.vod.upload.session.VodHttpClientConfig;
import com.alibaba.sdk.android.vod.upload.session.VodSessionCreateInfo;
import com.google.gson.internal.LinkedTreeMap;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * 视频编辑页面
 */

public class DiaryVideoActivity extends BaseActivity {

    /**
     * Intent extra keys. The video path feeds the frame grab and the upload. The source is
     * compared with "crop" to decide whether the local video and cover are deleted on exit or
     * after release. The mode value picks the form layout and is sent as dy_anonymous.
     */
    public static final String KEY_VIDEO_PATH = "video";
    public static final String KEY_VIDEO_SOURCE = "source";
    public static final String KEY_ANONYMOUS = "anonymous";

    private LinearLayout diary_back, diary_for_layout, diary_love_layout;
    private TextView diary_title;
    private EditText diary_input, diary_to_input, diary_for_input;
    private Button diary_release_btn;
    private ImageView diary_select, diary_screenshot;
    /**
     * These tags are stored on diary_select to record its checked state; the click handler flips
     * between them and sets showDis to match.
     */
    private static final String TAG_STATUS_UNSELECT = "unselect";
    private static final String TAG_STATUS_SELECTED = "selected";
    /**
     * Supplies the user id, token and stored lat/lng that diaryRelease sends, each defaulting to
     * "" when absent.
     */
    private SharedPreferences sharedPreferences = MyContext.getInstance().getSharedPreferences();
    /**
     * Sent as dy_show; it starts at "1" to match diary_select being set to selected in initView.
     */
    private String showDis = "1";           //1显示，0不显示

    private String mVideoPath;//视频本地地址
    /**
     * Stays "" when no frame can be extracted; it is still passed to the upload session as the
     * image path and to the file deletions.
     */
    private String mVideoImg = "";//视频截图本地地址
    private String dyAnonymous;//日记记录是否匿名
    VODSVideoUploadClient vodsVideoUploadClient;
    /**
     * The four credential fields are written by both queryVideoAuth and refreshVideoAuth, and they
     * are used only when all four are non-empty.
     */
    private String accessKeyId = "";
    private String accessKeySecret = "";
    private String securityToken = "";
    private String expriedTime = "";
    /**
     * Passed as-is to the upload session builder.
     */
    private String requestID = null;
    /**
     * Stays "" until onUploadSucceed stores the upload id. The release button queries only once
     * it is set.
     */
    private String mVideoId = "";
    /**
     * Filled by getVideoInfo: mUploadVideoPath gets the server's "coverurl" and mUploadVideoUrl
     * gets its "playurl". diaryRelease sends them as dy_video_pic and dy_video.
     */
    private String mUploadVideoPath;
    private String mUploadVideoUrl;

    /**
     * Created in initEmotionMainFragment and asked first on every back press or back key.
     */
    private EmotionMainFragment emotionMainFragment;


    @Override
    protected void initView(Bundle savedInstanceState) {
        setContentView(R.layout.activity_diary_video);
        diary_back = findViewById(R.id.diary_back);
        diary_release_btn = findViewById(R.id.diary_release_btn);
        diary_title = findViewById(R.id.diary_title);
        diary_love_layout = findViewById(R.id.diary_love_layout);
        diary_to_input = findViewById(R.id.diary_to_input);
        diary_for_layout = findViewById(R.id.diary_for_layout);
        diary_for_input = findViewById(R.id.diary_for_input);
        diary_input = findViewById(R.id.diary_input);
        // Focuses the main text box and asks for the soft keyboard so typing can start at once.
        diary_input.setFocusable(true);
        diary_input.setFocusableInTouchMode(true);
        diary_input.requestFocus();
        InputMethodManager im = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        im.showSoftInput(diary_input, 0);
        diary_screenshot = findViewById(R.id.diary_screenshot);
        diary_select = findViewById(R.id.diary_select);
        // The initial selected tag and icon agree with showDis starting at "1".
        diary_select.setTag(TAG_STATUS_SELECTED);
        diary_select.setImageResource(R.drawable.hook_selected);
    }

    @Override
    protected void processLogic(Bundle savedInstanceState) {
        initEmotionMainFragment();
        dyAnonymous = getIntent().getStringExtra(KEY_ANONYMOUS);
        // Expects the mode extra to be present. "0" is a plain diary with no recipient fields. Any
        // other value shows the recipient field, capped at 10 characters. "2" also shows the
        // on-behalf field. "1" and every other value differ only in the title.
        if (dyAnonymous.equals("0")) {
            diary_title.setText("发布日记");
            diary_love_layout.setVisibility(View.GONE);
        } else {
            diary_love_layout.setVisibility(View.VISIBLE);
            diary_to_input.setFilters(new InputFilter[]{new InputFilter.LengthFilter(10)});
            if (dyAnonymous.equals("2")) {
                diary_title.setText("代人表白");
                diary_for_layout.setVisibility(View.VISIBLE);
                diary_for_input.setFilters(new InputFilter[]{new InputFilter.LengthFilter(10)});
            } else {
                diary_for_layout.setVisibility(View.GONE);
                if (dyAnonymous.equals("1")) {
                    diary_title.setText("匿名表白");
                } else {
                    diary_title.setText("不匿名表白");
                }
            }
        }
        mVideoPath = getIntent().getStringExtra(KEY_VIDEO_PATH);
        Log.e("TAG","path="+mVideoPath);
        // With no time argument, getFrameAtTime picks a representative frame, and it can return
        // null.
        MediaMetadataRetriever mmr = new MediaMetadataRetriever();
        mmr.setDataSource(mVideoPath);
        Bitmap bitmap = mmr.getFrameAtTime();
        // The platform declares release() as throwing IOException; a failure here is only printed.
        try {
            mmr.release();
        } catch (IOException e) {
            e.printStackTrace();
        }
        // Without a frame the page shows no screenshot and mVideoImg keeps "".
        if (bitmap != null) {
            // The cover always uses the same file name, so each run overwrites the previous one;
            // mVideoImg is built from the same directory and name.
            SaveTestPhotoInstance.getInstance().saveTestBmpFile(bitmap, "video_screenshot.jpg");
            diary_screenshot.setImageBitmap(bitmap);
            mVideoImg = SaveTestPhotoInstance.getInstance().getDir() + "video_screenshot.jpg";
        }

        // The client must exist before queryVideoAuth, because getVideoId uploads through it and
        // the lifecycle methods resume, pause and release it.
        vodsVideoUploadClient = new VODSVideoUploadClientImpl(getApplicationContext());
        vodsVideoUploadClient.init();
        //获取上传凭证并上传视频
        queryVideoAuth();
        // The dialog closes from the upload callbacks, or in queryVideoAuth when the credential
        // request fails, is refused or returns unusable credentials; then no upload starts.
        showProcessDialog();
    }

    @Override
    protected void setListener() {
        diary_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finishActivity();
            }
        });
        diary_screenshot.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });
        diary_select.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Toggles between the two tags. Unselected becomes selected with showDis "1";
                // selected becomes unselected with showDis "0".
                if (diary_select.getTag().equals(TAG_STATUS_UNSELECT)) {
                    diary_select.setTag(TAG_STATUS_SELECTED);
                    diary_select.setImageResource(R.drawable.hook_selected);
                    showDis = "1";
                } else if (diary_select.getTag().equals(TAG_STATUS_SELECTED)) {
                    diary_select.setTag(TAG_STATUS_UNSELECT);
                    diary_select.setImageResource(R.drawable.hook_unselected);
                    showDis = "0";
                }
            }
        });
        diary_release_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Release needs the upload client, an uploaded video id and valid inputs.
                if (vodsVideoUploadClient != null && !mVideoId.equals("") && isInputCorrect()) {
                    //查询视频信息后发布
                    getVideoInfo(mVideoId);
                    // getVideoInfo closes this when its request ends. On success that happens
                    // right after diaryRelease has started its own request.
                    showProcessDialog();
                }
            }
        });
    }

    /**
     * 初始化表情布局，使用Fragment的方式呈现
     */
    public void initEmotionMainFragment() {
        // With bind_to_edittext set to false, the panel is tied to diary_input explicitly by
        // bindToContentView just below.
        Bundle bundle = new Bundle();
        //绑定主内容编辑框
        bundle.putBoolean("bind_to_edittext", false);
        //隐藏控件
        bundle.putBoolean("hide bar's editText and btn", true);
        //创建实例
        emotionMainFragment = (EmotionMainFragment) EmotionMainFragment.newInstance(EmotionMainFragment.class, bundle);
        emotionMainFragment.bindToContentView(diary_input);
        //替换fragment
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.replace(R.id.diary_emotionview_layout, emotionMainFragment);
        transaction.addToBackStack(null);
        transaction.commit();
    }

    /**
     * 输入框合法性校验
     *
     * @return
     */
    private boolean isInputCorrect() {
        // Mode "0" skips every check. For "2", the on-behalf name is checked before the recipient,
        // so only the first failing toast shows. Only an exactly empty text fails; spaces pass.
        if (!dyAnonymous.equals("0")) {
            if (dyAnonymous.equals("2") && diary_for_input.getText().toString().equals("")) {
                showToast("请输入代表白代人");
                return false;
            }
            if (diary_to_input.getText().toString().equals("")) {
                showToast("请输入表白的对象");
                return false;
            }
        }
        return true;
    }

    //获取视频上传凭证
    private void queryVideoAuth() {
        // The request runs on the io scheduler and the result arrives on the main thread. Only
        // status "success" with all four values non-empty starts the upload. For example, success
        // with an empty token just closes the dialog; mVideoId then stays "" and the release
        // button does nothing.
        RetrofitManager.getInstance().createReq(ApiServer.class).
                queryVideoAuth2().
                subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe(new Subscriber<VideoAuthEntity>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        dismissProcessDialog();
                    }

                    @Override
                    public void onNext(VideoAuthEntity response) {
                        Log.e("TAG", "auth-status:" + response.getStatus());
                        if (response.getStatus().equals("success")) {
                            accessKeyId = response.getData().getAccessKeyId();
                            accessKeySecret = response.getData().getAccessKeySecret();
                            securityToken = response.getData().getSecurityToken();
                            expriedTime = response.getData().getExpiration();
                            if (!accessKeyId.equals("") &&
                                    !accessKeySecret.equals("") &&
                                    !securityToken.equals("") &&
                                    !expriedTime.equals("")) {
                                getVideoId();
                            } else {
                                dismissProcessDialog();
                            }
                        } else {
                            dismissProcessDialog();
                        }
                    }
                });
    }

    private void getVideoId() {
        // The SDK gets up to 2 retries and 15 * 1000 = 15000 ms for both the connect and the read
        // timeouts.
        VodHttpClientConfig vodHttpClientConfig = new VodHttpClientConfig.Builder()
                //设置最大重试次数
                .setMaxRetryCount(2)
                //设置连接超时（毫秒）
                .setConnectionTimeout(15 * 1000)
                //设置从流中读数据时的超时(毫秒)
                .setSocketTimeout(15 * 1000)
                .build();

        SvideoInfo svideoInfo = new SvideoInfo();
        // The title is the file's bare name; "/sdcard/a/clip.mp4" gives "clip.mp4".
        svideoInfo.setTitle(new File(mVideoPath).getName());
        svideoInfo.setDesc("");
        svideoInfo.setCateId(1);
        // The session combines the cover and video paths with the credentials queryVideoAuth just
        // stored. The callback reports the result, and a success is what sets mVideoId.
        VodSessionCreateInfo vodSessionCreateInfo = new VodSessionCreateInfo.Builder()
                // 视频截图地址
                .setImagePath(mVideoImg)
                // 视频文件地址
                .setVideoPath(mVideoPath)
                //从STS服务获取的临时身份accessKeyId
                .setAccessKeyId(accessKeyId)
                //从STS服务获取的临时身份accessKeySecret
                .setAccessKeySecret(accessKeySecret)
                //从STS服务获取的临时身份SecurityToken
                .setSecurityToken(securityToken)
                //用户分片上传可以传的回调标识。这个回调把它返回。
                .setRequestID(requestID)
                //上传初始化时会校验过期时间
                .setExpriedTime(expriedTime)
                .setIsTranscode(true)
                .setSvideoInfo(svideoInfo)
                //设置http配置
                .setVodHttpClientConfig(vodHttpClientConfig)
                .build();

        //上传
        vodsVideoUploadClient.uploadWithVideoAndImg(vodSessionCreateInfo, new MyVODUploadCallback());

    }

    // Requests new credentials and refreshes the running upload with them.
    private void refreshVideoAuth() {
        // Unlike queryVideoAuth, this never touches the dialog. An error is only logged. The
        // fields are overwritten before the emptiness check, but the client receives new values
        // only when all four are non-empty.
        RetrofitManager.getInstance().createReq(ApiServer.class).
                queryVideoAuth2().
                subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<VideoAuthEntity>() {
                    @Override
                    public void onCompleted() {
                    }

                    @Override
                    public void onError(Throwable e) {
                        Log.e("TAG", "refresh auth error:" + e.getMessage());
                    }

                    @Override
                    public void onNext(VideoAuthEntity response) {
                        if (response.getStatus().equals("success")) {
                            accessKeyId = response.getData().getAccessKeyId();
                            accessKeySecret = response.getData().getAccessKeySecret();
                            securityToken = response.getData().getSecurityToken();
                            expriedTime = response.getData().getExpiration();
                            if (!accessKeyId.equals("") &&
                                    !accessKeySecret.equals("") &&
                                    !securityToken.equals("") &&
                                    !expriedTime.equals("")) {
                                // Hands the new credentials to the upload already in progress
                                // instead of starting a new one.
                                vodsVideoUploadClient.refreshSTSToken(accessKeyId, accessKeySecret, securityToken, expriedTime);
                            }
                        }
                    }
                });
    }

    /**
     * Receives the upload client's events. Success stores the id that the release button checks.
     * Failure and retry close the dialog. Expiry triggers a credential refresh.
     */
    private class MyVODUploadCallback implements VODSVideoUploadCallback {

        @Override
        public void onUploadSucceed(String videoId, String imageUrl) {
            Log.e("TAG", "onUploadSucceed-videoId:" + videoId + "-imageUrl:" + imageUrl);
            // Once this is non-empty, the release button's check can pass.
            mVideoId = videoId;
            dismissProcessDialog();
        }

        @Override
        public void onUploadFailed(String code, String message) {
            Log.e("TAG", "onUploadFailed-code:" + code + "-message:" + message);
            dismissProcessDialog();
        }

        @Override
        public void onUploadProgress(long uploadedSize, long totalSize) {
            // Multiplying before dividing keeps integer precision. For example, 3,000,000 of
            // 8,000,000 bytes gives 300,000,000 / 8,000,000 = 37, truncated from 37.5.
            Log.e("TAG", "onUploadProgress:" + (100 * uploadedSize / totalSize));
        }

        @Override
        public void onSTSTokenExpried() {
            // Requests new credentials and refreshes the upload with them.
            Log.e("TAG", "onSTSTokenExpried");
            refreshVideoAuth();
        }

        @Override
        public void onUploadRetry(String code, String message) {
            Log.e("TAG", "onUploadRetry-code:" + code + "-message:" + message);
            dismissProcessDialog();
        }

        @Override
        public void onUploadRetryResume() {
            // Only logs; the dialog closed in onUploadRetry is not shown again.
            Log.e("TAG", "onUploadRetryResume");
        }
    }

    /**
     * Looks up the uploaded video on the server by the id from onUploadSucceed. The dialog is
     * dismissed on error and on every response. On success, the release request is started before
     * that dismissal.
     */
    private void getVideoInfo(String videoId) {
        RetrofitManager.getInstance().createReq(ApiServer.class).
                queryVideoInfo(videoId).
                subscribeOn(Schedulers.io())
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
                            // Gson turns an untyped data object into a LinkedTreeMap; the two URL
                            // values are read from it by key.
                            LinkedTreeMap<String, String> data = (LinkedTreeMap<String, String>) response.getData();
                            mUploadVideoPath = data.get("coverurl");
                            mUploadVideoUrl = data.get("playurl");
                            diaryRelease();
                        }
                        dismissProcessDialog();
                    }
                });
    }

    /**
     * 发布视频日记
     */
    private void diaryRelease() {
        // Builds the release form. User id, token and location come from preferences, and the URLs
        // come from getVideoInfo. Recipient fields are added only when the mode is not "0", and
        // dy_for only for "2". Mode "1", for example, sends dy_to without dy_for.
        Map<String, String> map = new HashMap<>();
        map.put("u_id", sharedPreferences.getString("user_id", ""));
        map.put("token", sharedPreferences.getString("user_token", ""));
        map.put("dy_longitude", sharedPreferences.getString("lng", ""));
        map.put("dy_latitude", sharedPreferences.getString("lat", ""));
        map.put("dy_content", diary_input.getText().toString());
        map.put("dy_show", showDis);
        map.put("dy_video", mUploadVideoUrl);
        map.put("dy_video_pic", mUploadVideoPath);
        map.put("dy_type", "3");
        map.put("dy_anonymous", dyAnonymous);
        if (!dyAnonymous.equals("0")) {
            map.put("dy_to", diary_to_input.getText().toString());
            if (dyAnonymous.equals("2")) {
                map.put("dy_for", diary_for_input.getText().toString());
            }
        }
        RetrofitManager.getInstance().createReq(ApiServer.class).
                diaryTextRelease(map).
                subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe(new Subscriber<BaseResponse>() {
                    @Override
                    public void onCompleted() {
                    }

                    @Override
                    public void onError(Throwable e) {
                        dismissProcessDialog();
                        showToast("发布失败，请稍后重试");
                    }

                    @Override
                    public void onNext(BaseResponse response) {
                        // On success, the page shows a toast, deletes the local video and cover
                        // when the source was "crop", and finishes. A non-success answer just
                        // closes the dialog and keeps the page open.
                        if (response.getStatus().equals("success")) {
                            showToast("发布成功");
                            if (getIntent().getStringExtra(KEY_VIDEO_SOURCE).equals("crop")) {
                                FileUtils.delFile(mVideoPath);
                                FileUtils.delFile(mVideoImg);
                            }
                            finish();
                        }
                        dismissProcessDialog();
                    }
                });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Resumes the upload when the page returns to the foreground; onPause pauses it.
        vodsVideoUploadClient.resume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        vodsVideoUploadClient.pause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Frees the upload client together with the page.
        vodsVideoUploadClient.release();
    }

    @Override
    public void onBackPressed() {
        // The emotion fragment can consume the back press; only otherwise does the default
        // handling run.
        if (!emotionMainFragment.isInterceptBackPress()) {
            super.onBackPressed();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only the first back-key event is handled here, and it is always consumed. The page
        // therefore closes only through finishActivity's confirmation, not through the default
        // back behaviour.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            if (!emotionMainFragment.isInterceptBackPress()) {
                finishActivity();
            }
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    private void finishActivity() {
        // Only the confirm action does anything here. It deletes the local video and cover when
        // the source is "crop", then finishes.
        Dialog.showDialog(DiaryVideoActivity.this, "确定要退出编辑么？", null, new iDialogConfirmListener() {
            @Override
            public void onClick() {
                if (getIntent().getStringExtra(KEY_VIDEO_SOURCE).equals("crop")) {
                    FileUtils.delFile(mVideoPath);
                    FileUtils.delFile(mVideoImg);
                }
                finish();
            }
        });

    }

}
