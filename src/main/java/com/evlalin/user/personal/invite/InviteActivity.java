/*
 * Shows the user's invite data and lets them share an invite link or go to code binding.
 * processLogic fires two independent requests. queryInviteCode fills the user's own code, the
 * invited-person count, the commission and the bound friend's code, while queryShareLink replaces
 * the default share link and draws it as a QR image. Clicks go through one onClick switch: the
 * share button builds a web share from the current mShareLink and a stored "invite" text, and the
 * input button opens CodeBindActivity with mFriendCode. Share outcomes surface only as toasts
 * through umShareListener.
 */
package com.evlalin.user.personal.invite;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evlalin.user.R;
import com.evlalin.user.main.BaseActivity;
import com.evlalin.user.main.MyContext;
import com.evlalin.user.okhttp.ApiServer;
import com.evlalin.user.okhttp.BaseResponse;
import com.evlalin.user.okhttp.RetrofitManager;
import com.evlalin.user.util.CreateQRImage;
import com.evlalin.user.util.progress.Progress;
import com.google.gson.internal.LinkedTreeMap;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.media.UMWeb;

import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * 邀请好友
 */
public class InviteActivity extends BaseActivity {
    private SharedPreferences sharedPreferences = MyContext.getInstance().getSharedPreferences();
    /**
     * Default share target, used if the share button is pressed before queryShareLink succeeds.
     */
    private String mShareLink     =   "http://a.app.qq.com/o/simple.jsp?pkgname=com.evlalin.user";
    /**
     * Friend's code passed to CodeBindActivity. It stays empty until queryInviteCode succeeds, and
     * an empty value makes that page show its bind button.
     */
    private String mFriendCode  =   "";

    // <editor-fold desc="视图">
    private LinearLayout invite_back;
    private TextView invite_code;
    private LinearLayout invite_persons_layout;
    private TextView invite_persons;
    private LinearLayout invite_commission_layout;
    private TextView invite_commission;
    private Button invite_share_btn;
    private ImageView invite_qrcode;
    private Button invite_input_btn;
    // </editor-fold>

    @Override
    protected void initView(Bundle savedInstanceState) {
        setContentView(R.layout.activity_invite);

        invite_back = (LinearLayout)findViewById(R.id.invite_back);
        invite_code = (TextView)findViewById(R.id.invite_code);
        invite_persons_layout = (LinearLayout)findViewById(R.id.invite_persons_layout);
        invite_persons = (TextView)findViewById(R.id.invite_persons);
        invite_commission_layout = (LinearLayout)findViewById(R.id.invite_commission_layout);
        invite_commission = (TextView)findViewById(R.id.invite_commission);
        invite_qrcode = (ImageView)findViewById(R.id.invite_qrcode);
        invite_share_btn = (Button)findViewById(R.id.invite_share_btn);
        invite_input_btn = (Button)findViewById(R.id.invite_input_btn);
    }

    @Override
    protected void processLogic(Bundle savedInstanceState) {
        // Both requests run in parallel, and each one dismisses the progress dialog when it
        // finishes or fails.
        queryInviteCode();
        queryShareLink();
        showProcessDialog();
    }

    @Override
    protected void setListener() {
        // The activity itself handles these clicks in onClick below. The persons and commission
        // rows have no matching case there.
        invite_back.setOnClickListener(this);
        invite_persons_layout.setOnClickListener(this);
        invite_commission_layout.setOnClickListener(this);
        invite_share_btn.setOnClickListener(this);
        invite_input_btn.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Only the bind case builds and uses this intent.
        Intent intent = null;
        switch ( v.getId() ) {

            case R.id.invite_back:
                finish();
                break;

            case R.id.invite_input_btn:
                intent = new Intent(this, CodeBindActivity.class);
                intent.putExtra(CodeBindActivity.KEY_CODE, mFriendCode);
                startActivity(intent);
                break;

            case R.id.invite_share_btn:
                // The description embeds the stored "invite" preference value, or an empty string
                // if none is saved.
                String instance = sharedPreferences.getString("invite", "");
                UMWeb umWeb = new UMWeb(mShareLink);
                umWeb.setTitle("爱要乐 - 成功邀请好友下载注册获最高99元现金红包");
                umWeb.setThumb(new UMImage(this, R.drawable.push));
                umWeb.setDescription("我在"+instance+"等你，快来和我偶遇吧！");
                // Opens the share panel limited to the two listed targets; the outcome is reported
                // through umShareListener.
                new ShareAction(this).withMedia(umWeb)
                        .setDisplayList(SHARE_MEDIA.WEIXIN, SHARE_MEDIA.WEIXIN_CIRCLE)
                        .setCallback(umShareListener)
                        .open();
                break;
        }
    }

    // *********************************** 查询 ***********************************


    private void queryInviteCode() {
        String uid = sharedPreferences.getString("user_id", "");
        String token = sharedPreferences.getString("user_token", "");
        RetrofitManager.getInstance().createReq(ApiServer.class).queryInviteCode(uid, token).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe(new Subscriber<InviteEntity>() {

                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        Progress.dismissProcessDialog();
                    }

                    @Override
                    public void onNext(InviteEntity response) {
                        // A non-success status leaves the default texts and mFriendCode unchanged.
                        if ( response.getStatus().equals("success") ) {
                            invite_code.setText(response.getData().getU_rcode());
                            // Count and money are shown as raw server values with unit suffixes
                            // appended.
                            invite_persons.setText(response.getData().getNum() + "人");
                            invite_commission.setText(response.getData().getMoney() + "元");

                            mFriendCode = response.getData().getP_code();
                        }
                        Progress.dismissProcessDialog();
                    }
                });
    }

    @SuppressWarnings("unchecked")
    private void queryShareLink() {
        String uid = sharedPreferences.getString("user_id", "");
        String token = sharedPreferences.getString("user_token", "");
        RetrofitManager.getInstance().createReq(ApiServer.class).queryShareLink(uid, token).subscribeOn(Schedulers.io())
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
                        if ( response.getStatus().equals("success") ) {
                            // Gson deserializes the untyped data field as a LinkedTreeMap, so the
                            // link is read from its "url" key.
                            LinkedTreeMap<String, String> treeMap = (LinkedTreeMap)response.getData();
                            mShareLink = treeMap.get("url");

                            // The QR image is drawn only after a successful link query, so it
                            // encodes the server link rather than the default.
                            CreateQRImage qr = new CreateQRImage(invite_qrcode);
                            qr.createQRImage(mShareLink);
                        }
                        Progress.dismissProcessDialog();
                    }
                });
    }

    // ******************************* 分享 *****************************************

    private UMShareListener umShareListener = new UMShareListener() {
        @Override
        public void onStart(SHARE_MEDIA share_media) {

        }

        // Each of the three outcome callbacks shows a toast, while onStart above does nothing.
        @Override
        public void onResult(SHARE_MEDIA share_media) {
            showToast("分享成功");
        }

        @Override
        public void onError(SHARE_MEDIA share_media, Throwable throwable) {
            showToast("分享失败");
        }

        @Override
        public void onCancel(SHARE_MEDIA share_media) {
            showToast("分享取消");
        }
    };
}
