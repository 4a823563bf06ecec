/*
 * Splash screen that starts the push services, waits about one second and then chooses the next
 * screen. If the stored is_login value is exactly logined, it sends the saved user id, token and
 * client id to the server and connects the RongIM chat client. The connect callback then chooses
 * the next screen. Otherwise the next screen is chosen at once. In both paths, is_first equal to
 * no_first opens MainActivity with an index extra of 0, anything else opens WelcomeActivity, and
 * the splash then finishes itself.
 */
package com.evlalin.user.login;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;

import com.evlalin.user.R;
import com.evlalin.user.getui.GetuiIntentService;
import com.evlalin.user.getui.GetuiPushService;
import com.evlalin.user.main.MainActivity;
import com.evlalin.user.main.MyContext;
import com.evlalin.user.okhttp.ApiServer;
import com.evlalin.user.okhttp.BaseResponse;
import com.evlalin.user.okhttp.RetrofitManager;
import com.evlalin.user.util.ToastUtil;
import com.igexin.sdk.PushManager;

import io.rong.imkit.RongIM;
import io.rong.imlib.RongIMClient;

import java.util.HashMap;
import java.util.Map;

import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class StartingActivity extends Activity {
    /**
     * Preferences are fetched while the activity is being constructed, so the MyContext singleton
     * must already be able to return them at that point.
     */
    private SharedPreferences sharedPreferences = MyContext.getInstance().getSharedPreferences();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_starting);

        // Both push calls take the application context rather than this activity, which finishes
        // soon after.
        PushManager.getInstance().initialize(this.getApplicationContext(), GetuiPushService.class);
        PushManager.getInstance().registerPushIntentService(this.getApplicationContext(), GetuiIntentService.class);

        // The Handler is created on the UI thread, so startNextActivity runs on that thread about
        // 1000 ms after onCreate.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                startNextActivity();
            }
        }, 1000);
    }

    /**
     * 启动下一个
     */
    private void startNextActivity() {
        // getString falls back to an empty string, so a missing key compares unequal and takes the
        // else branch; only the exact value logined counts as signed in.
        if (sharedPreferences.getString("is_login",
                "").equals("logined")) {
            // The server call runs in the background and its result is not awaited; in this
            // branch, leaving the splash depends only on the chat connect callback.
            cidLogin();
            connectRongCloud();
        } else {
            if (sharedPreferences.getString("is_first", "").equals("no_first")) {
                Intent intent = new Intent(StartingActivity.this,
                        MainActivity.class);
                intent.putExtra("index", 0);
                startActivity(intent);
            } else {
                startActivity(new Intent(StartingActivity.this, WelcomeActivity.class));
            }
            // Finishing removes the splash from the back stack, so pressing back does not return
            // to it.
            finish();
        }
    }

    private void cidLogin() {
        // Each missing preference is sent as an empty string, so the request is still built and
        // sent with blank fields.
        Map<String, String> mp = new HashMap<>();
        mp.put("u_id", sharedPreferences.getString("user_id", ""));
        mp.put("token", sharedPreferences.getString("user_token", ""));
        mp.put("u_clientid", sharedPreferences.getString("cid", ""));
        mp.put("u_device", "android");//客户端设备
        // The request runs on the io scheduler and results arrive on the main thread; the repeated
        // subscribeOn adds nothing, since RxJava uses the one closest to the source.
        RetrofitManager.getInstance()
                .createReq(ApiServer.class)
                .cidLogin(mp)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe(new Subscriber<BaseResponse>() {
                    // All three handlers are empty, so completion, any error and the response body
                    // are ignored.
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {

                    }

                    @Override
                    public void onNext(BaseResponse response) {

                    }
                });
    }

    /**
     * 连接融云
     */
    private void connectRongCloud() {
        // If no chat token was stored, the empty string is passed to connect.
        String token = sharedPreferences.getString("chat_token", "");
        try {
            // The token-error, success and error callbacks each end with the same is_first routing
            // and finish.
            RongIM.connect(token, new RongIMClient.ConnectCallback() {

                /**
                 * Token 错误
                 */
                @Override
                public void onTokenIncorrect() {
                    // The user is told the connection failed before routing continues as usual.
                    ToastUtil.show("连接失败，需要重新获取 Token");
                    if (sharedPreferences.getString("is_first", "").equals("no_first")) {
                        Intent intent = new Intent(StartingActivity.this, MainActivity.class);
                        intent.putExtra("index", 0);
                        startActivity(intent);
                    } else {
                        startActivity(new Intent(StartingActivity.this, WelcomeActivity.class));
                    }

                    finish();
                }

                @Override
                public void onSuccess(String userId) {
                    if (sharedPreferences.getString("is_first", "").equals("no_first")) {
                        Intent intent = new Intent(StartingActivity.this, MainActivity.class);
                        intent.putExtra("index", 0);
                        startActivity(intent);
                    } else {
                        startActivity(new Intent(StartingActivity.this, WelcomeActivity.class));
                    }

                    finish();
                }

                @Override
                public void onError(RongIMClient.ErrorCode errorCode) {
                    // The error code is logged under the tag TAG, and then the same routing
                    // follows.
                    Log.e("TAG", "errorCode=" + errorCode);
                    if (sharedPreferences.getString("is_first", "").equals("no_first")) {
                        Intent intent = new Intent(StartingActivity.this, MainActivity.class);
                        intent.putExtra("index", 0);
                        startActivity(intent);
                    } else {
                        startActivity(new Intent(StartingActivity.this, WelcomeActivity.class));
                    }

                    finish();
                }
            });
        } catch (ActivityNotFoundException e) {
            e.printStackTrace();
        }

    }

}
