/*
 * Builds a group chat from the member ids, portrait URLs and names passed in the launching intent.
 * A background thread downloads up to nine portraits one after another and posts each result to a
 * main-thread Handler. For each result the Handler fills one slot of the bitmap array, recombines
 * the slots into one grid portrait, saves it to a file and prefills the group name. Submission is
 * gated by the submit button's string tag ("do" or "don't"), which both that Handler and the name
 * watcher set. Submitting sends a multipart request with the user's credentials, the title, the
 * member ids as a JSON array and the saved portrait file; on success the group is cached in RongIM
 * and a group conversation opens.
 */
package com.evlalin.user.message.group;

import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.evlalin.user.R;
import com.evlalin.user.main.BaseActivity;
import com.evlalin.user.main.MyContext;
import com.evlalin.user.okhttp.ApiServer;
import com.evlalin.user.okhttp.RetrofitManager;
import com.evlalin.user.personal.certify.SaveTestPhotoInstance;
import com.evlalin.user.util.Validator;
import com.evlalin.user.util.cropimg.FileUtils;
import com.evlalin.user.util.dialog.Dialog;
import com.evlalin.user.util.dialog.iDialogConfirmListener;
import com.evlalin.user.util.portraitcombine.BitmapBean;
import com.evlalin.user.util.portraitcombine.BitmapUtils;

import io.rong.imkit.RongIM;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Group;

import java.io.File;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import org.json.JSONArray;
import org.json.JSONException;

import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class GroupCreateActivity extends BaseActivity implements View.OnClickListener {
    private LinearLayout     group_back;
    private ImageView        groupPortraitView;
    private ClearWriteEditText mGroupNameEdit;
    private Button submitBtn;
    private SharedPreferences sharedPreferences;
    /**
     * Latest combined portrait, replaced on every download result, so it grows as slots fill.
     */
    private Bitmap mGroupPortrait;
    /**
     * One slot per portrait to download, sized in processLogic; a slot stays null until its
     * message arrives.
     */
    private Bitmap[] bitmaps;
    /**
     * Layout entries from BitmapUtils for the slot count; only the first entry's width is read, to
     * size every thumbnail.
     */
    private List<BitmapBean> bitmapBeans = new ArrayList<>();
    private List<String> memberIds = new ArrayList<>();
    private String mGroupName;
    /**
     * Empty until the first download result is handled, and the name watcher keeps submission
     * disabled while it is empty.
     */
    private String mPortraitPath;

    public GroupCreateActivity() {
        sharedPreferences = MyContext.getInstance().getSharedPreferences();
        mPortraitPath = "";
    }

    @Override
    protected void initView(Bundle savedInstanceState) {
        setContentView(R.layout.activity_group_create);
        group_back = findViewById(R.id.group_back);
        groupPortraitView = findViewById(R.id.group_portrait);
        mGroupNameEdit = findViewById(R.id.group_name);
        submitBtn = findViewById(R.id.group_sure_btn);
        // onClick compares this tag against "do", so submission starts disabled.
        submitBtn.setTag("don't");
    }

    @Override
    protected void processLogic(Bundle savedInstanceState) {
        List<String> portraitList;
        int length;
        List<String> memberIdList = (List<String>) getIntent().getSerializableExtra("GroupMemberId");
        // The ids are copied so getUidJson can send them later; a missing extra makes addAll
        // throw.
        memberIds.addAll(memberIdList);
        portraitList = (List<String>) getIntent().getSerializableExtra("GroupMemberPortrait");
        // Caps the grid at nine; for example 12 portraits give 9 slots and only the first nine
        // URLs are fetched, while 4 portraits give 4.
        if (portraitList.size() > 9) {
            bitmapBeans = BitmapUtils.getBitmapEntitys(this, 9);
            length = 9;
        } else {
            bitmapBeans = BitmapUtils.getBitmapEntitys(this, portraitList.size());
            length = portraitList.size();
        }
        bitmaps = new Bitmap[length];
        final List<String> finalPortraitList = portraitList;
        final int count = length;
        // Network access is not allowed on Android's main thread, so downloads run here, one at a
        // time, and each message's what carries the slot index.
        new Thread(new Runnable() {
            @Override
            public void run() {
                for (int i = 0; i < count; i++) {
                    String url = finalPortraitList.get(i);
                    Bitmap bitmap = getImageFromNet(url);
                    //如果返回值不为null，说明方法执行成功
                    if (bitmap != null) {
                        //通过Message对象，回传信息
                        Message msg = new Message();
                        //Message对象中有一个what属性，是int型，此处将bitmap的索引值赋值给该属性
                        msg.what = i;
                        msg.obj = bitmap;          //同样，bitmap也交给Message对象
                        handler.sendMessage(msg);     //通过handler将Message对象发出
                    } else {
                        Message msg = new Message();
                        // Failed downloads are sent with their index and no bitmap, so
                        // showUrlResult fills that slot with the default avatar.
                        msg.what = i;
                        handler.sendMessage(msg);
                    }
                }
            }
        }).start();
    }

    @Override
    protected void setListener() {
        group_back.setOnClickListener(this);
        mGroupNameEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                mGroupName = s.toString();
                // A name of two or more characters enables submission once the portrait is saved.
                // Anything shorter disables it again.
                if (!TextUtils.isEmpty(s.toString()) && s.toString().length() >= 2 && !TextUtils.isEmpty(mPortraitPath)) {
                    //不为空
                    submitBtn.setBackgroundResource(R.drawable.bg_rourec_main);
                    submitBtn.setTag("do");
                } else {   //为空
                    submitBtn.setBackgroundResource(R.drawable.bg_recharge_btn);
                    submitBtn.setTag("don't");
                }
            }
        });
        submitBtn.setOnClickListener(this);

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.group_back:
                finishActivity();
                break;
            case R.id.group_sure_btn:
                // The request is asynchronous and its callbacks arrive on this same main thread,
                // so the dialog is shown before onNext or onError can dismiss it.
                if (submitBtn.getTag().equals("do")) {
                    createGroup();
                    showProcessDialog();
                }
                break;
            default:
                break;
        }
    }

    /**
     * Returns a decoded bitmap only for HTTP 200; any other code is logged and falls through to
     * null, and exceptions such as a bad URL or a timeout also give null.
     */
    private Bitmap getImageFromNet(String url) {
        HttpURLConnection conn = null;
        try {
            //创建一个URL对象
            URL mURL = new URL(url);
            //通过URL对象，创建一个HttpURLConnectionc对象
            conn = (HttpURLConnection) mURL.openConnection();
            conn.setRequestMethod("GET");        //设置请求方法为GET
            conn.setConnectTimeout(10000);        //设置连接超时为10秒
            conn.setReadTimeout(5000);        //设置读取超时为5秒
            conn.connect();            //开始连接
            int responseCode = conn.getResponseCode();
            //判断请求是否成功
            if (responseCode == 200) {
                //获取返回的数据
                InputStream is = conn.getInputStream();
                // decodeStream gives null for data that is not an image, which the caller treats
                // like a failed download.
                return BitmapFactory.decodeStream(is);
            } else {
                Log.d("TAG", "访问失败===responseCode：" + responseCode);
            }
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        } finally {
            //使用完关闭
            if (conn != null) {
                // Runs after decodeStream has consumed the stream, so disconnecting here does not
                // cut the image short.
                conn.disconnect();
            }
        }
        return null;
    }

    /**
     * Runs on the main thread for every download result. Each result fills slot `what` (a failed
     * download with the default avatar) and recombines all slots, so the portrait fills in as
     * downloads arrive. The name field is reset to the first two member names each time; for
     * example, names "Amy" and "Bo" give "Amy,Bo". This needs at least two names in the intent.
     */
    private void showUrlResult(int what, Bitmap bitmap) {
        // The download thread only sends indices from 0 upward, so this branch handles every
        // message it posts.
        if (what != -1) {
            if (bitmap != null) {
                // Thumbnails are square with the first bean's width as their side; a width of 60
                // gives 60x60.
                bitmaps[what] = ThumbnailUtils.extractThumbnail(bitmap, (int) bitmapBeans.get(0).getWidth(), (int) bitmapBeans.get(0).getWidth());
            } else {
                bitmaps[what] = ThumbnailUtils.extractThumbnail(BitmapUtils.getScaleBitmap(getResources(), R.drawable.default_headimg), (int) bitmapBeans.get(0).getWidth(), (int) bitmapBeans.get(0).getWidth());
            }
            mGroupPortrait = BitmapUtils.getCombineBitmaps(bitmapBeans, bitmaps);
            if (mGroupPortrait != null) {
                groupPortraitView.setImageBitmap(mGroupPortrait);
                SaveTestPhotoInstance.getInstance().saveTestBmpFile(mGroupPortrait, "portrait.jpg");
            }
            List<String> nameList = (List<String>) getIntent().getSerializableExtra("GroupMemberName");
            // setText fires the watcher; on the first result mPortraitPath is still empty there,
            // so the watcher sets "don't" and the check below then sets "do". Any name the user
            // typed is overwritten by each later result.
            mGroupNameEdit.setText(nameList.get(0) + "," + nameList.get(1));
            mGroupName = mGroupNameEdit.getText().toString();
            mPortraitPath = SaveTestPhotoInstance.getInstance().getDir() + "portrait.jpg";
            if (!Validator.isStringNULL(mGroupName) && !Validator.isStringNULL(mPortraitPath)) {
                submitBtn.setBackgroundResource(R.drawable.bg_rourec_main);
                submitBtn.setTag("do");
            }
        } else {
            Log.e("TAG", "result-null");
        }
    }

    /**
     * A Handler built without a Looper binds to the constructing thread, and this field is set
     * while the activity is constructed on the main thread, so showUrlResult can touch views.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            Bitmap bitmap = (Bitmap) msg.obj;
            showUrlResult(msg.what, bitmap);
        }
    };

    private void createGroup() {
        MultipartBody.Builder builder = new MultipartBody.Builder().setType(MultipartBody.FORM);
        // Missing preferences send empty strings rather than failing here.
        builder.addFormDataPart("u_id", sharedPreferences.getString("user_id", ""));
        builder.addFormDataPart("token", sharedPreferences.getString("user_token", ""));
        builder.addFormDataPart("gc_title", mGroupName);
        // Sends the member ids as a JSON array string, for example ["12","34"].
        builder.addFormDataPart("gc_uid", getUidJson());
        File file = new File(mPortraitPath);
        RequestBody imageBody = RequestBody.create(MediaType.parse("image/png"), file);
        builder.addFormDataPart("gc_pic", file.getName(), imageBody);
        List<MultipartBody.Part> parts = builder.build().parts();

        // Work runs on the io scheduler and callbacks are delivered on the main thread, so they
        // can dismiss the dialog and start an activity.
        RetrofitManager.getInstance().createReq(ApiServer.class)
                .createGroup(parts)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe(new Subscriber<GroupEntity>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        dismissProcessDialog();
                        showToast("创建失败");
                    }

                    @Override
                    public void onNext(GroupEntity response) {
                        // Any status other than "success" only dismisses the dialog and leaves the
                        // screen open for another try.
                        if (response.getStatus().equals("success")) {
                            // Caches the new group's name and server portrait so RongIM can show
                            // them in the conversation opened next.
                            RongIM.getInstance().refreshGroupInfoCache(new Group(response.getData().getGroupId(), mGroupName, Uri.parse(response.getData().getGc_pic())));
                            RongIM.getInstance().startConversation(GroupCreateActivity.this, Conversation.ConversationType.GROUP, response.getData().getGroupId(), mGroupName);
                            //删除图片文件
                            FileUtils.del(mPortraitPath);
                            showToast("创建成功");
                            finish();
                        }
                        dismissProcessDialog();
                    }
                });
    }

    /**
     * Builds the array by index so the order matches memberIds; uId stays null only if put throws.
     */
    private String getUidJson() {
        String uId = null;
        try {
            JSONArray array = new JSONArray();
            for (int i = 0; i < memberIds.size(); i++) {
                array.put(i, memberIds.get(i));
            }
            uId = array.toString();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return uId;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Ignoring repeats keeps a held back key from stacking dialogs, and returning true stops
        // the default finish.
        if (keyCode == KeyEvent.KEYCODE_BACK
                && event.getRepeatCount() == 0) {
            finishActivity();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Back arrow and back key share this confirmation; confirming deletes the saved portrait file
     * before closing.
     */
    private void finishActivity() {
        Dialog.showDialog(GroupCreateActivity.this, "确定要放弃创群么？", null, new iDialogConfirmListener() {
            @Override
            public void onClick() {
                FileUtils.del(mPortraitPath);
                GroupCreateActivity.this.finish();
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
}
