/*
 * Signs in with a phone number and an SMS code. The code button checks the number, locks itself
 * for a countdown and requests a code. The login button checks both inputs and calls the
 * fast-login API. On success it stores the session fields in the shared preferences, binds the
 * push client id to the user and connects RongIM. When RongIM reports success or an error,
 * MainActivity opens on the tab named by the "source" extra and this screen finishes. The
 * countdown is driven by RegisterCodeTimer messages to mCodeHandler, and it resumes from a stored
 * "time" value when the screen opens.
 */
package com.evlalin.user.login;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.evlalin.user.R;
import com.evlalin.user.main.BaseActivity;
import com.evlalin.user.main.MainActivity;
import com.evlalin.user.main.MyContext;
import com.evlalin.user.okhttp.ApiServer;
import com.evlalin.user.okhttp.BaseResponse;
import com.evlalin.user.okhttp.RetrofitManager;
import com.evlalin.user.util.RegisterCodeTimer;
import com.google.gson.internal.LinkedTreeMap;

import io.rong.imkit.RongIM;
import io.rong.imlib.RongIMClient;

import java.util.HashMap;
import java.util.Map;

import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class FastLoginActivity extends BaseActivity {
    private LinearLayout login_back;
    private EditText login_phone_input, login_captcha_input;
    private Button login_captcha_btn;

    private LinearLayout login_register;
    private Button login_sure_btn;

    private RegisterCodeTimer mCodeTimer;
    /**
     * Launch intent kept for finishActivity, which reads its "source" extra.
     */
    private Intent paramInt;

    /**
     * The same preferences that GetuiIntentService reads for "cid" and "is_login".
     */
    private SharedPreferences sharedPreferences = MyContext.getInstance().getSharedPreferences();

    @Override
    protected void initView(Bundle savedInstanceState) {
        setContentView(R.layout.activity_fast_login);
        if(Build.VERSION.SDK_INT >= 19) {
            // Translucent bars are applied only on API 19 and above; older versions keep the
            // default window.
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
        }

        paramInt = getIntent();

        login_back = (LinearLayout) findViewById(R.id.login_back);
        login_phone_input = (EditText) findViewById(R.id.login_phone_input);
        login_captcha_input = (EditText) findViewById(R.id.login_captcha_input);
        login_captcha_btn = (Button) findViewById(R.id.login_captcha_btn);

        login_register = (LinearLayout) findViewById(R.id.login_register);
        login_sure_btn = (Button) findViewById(R.id.login_btn);
    }

    @Override
    protected void processLogic(Bundle savedInstanceState) {
        // -1 means no countdown is pending. Any other value is used as seconds, with 1 replaced by
        // 60. For example, 25 gives a 25000 ms timer ticking every 1000 ms, and 1 gives 60000 ms.
        int time = sharedPreferences.getInt("time", -1);
        if (time != -1) {
            if (time == 1) {
                time = 60;
            }
            // The button stays disabled until the handler receives END_RUNNING.
            login_captcha_btn.setEnabled(false);
            mCodeTimer = new RegisterCodeTimer(time * 1000, 1000, mCodeHandler);
            mCodeTimer.start();
        }
    }

    @Override
    protected void setListener() {
        login_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        login_captcha_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only an empty value and a length other than 11 after trimming are rejected, so
                // any 11 characters pass.
                if(login_phone_input.getText().toString().trim().equals("")){
                    showToast("手机号不能为空");
                }else if(login_phone_input.getText().toString().trim().length() != 11){
                    showToast("手机号格式不正确");
                }else{
                    // The lock and the 60 s timer start before the request, so they apply even if
                    // the request fails.
                    login_captcha_btn.setEnabled(false);
                    mCodeTimer = new RegisterCodeTimer(60000, 1000, mCodeHandler);
                    mCodeTimer.start();
                    getVerifyCode();
                }
            }
        });

        login_register.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(FastLoginActivity.this,RegisterActivity.class);
                startActivity(intent);
            }
        });

        login_sure_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The request's callbacks are delivered on the main thread after this handler
                // returns, so the dialog is already showing when any of them dismisses it.
                if(isInputCorrect()){
                    goToLogin();
                    showProcessDialog();
                }
            }
        });
    }

    //判断手机号是否已注册/格式
    private void judgeMobile(){
        // Success starts the same 60 s lock and code request as the code button. On failure, data
        // is cast to String and 401 or 402 picks the toast; other codes show nothing.
        String mobile = login_phone_input.getText().toString().trim();
        RetrofitManager.getInstance().createReq(ApiServer.class)
                .judgeMobile(mobile)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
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
                        if(response.getStatus().equals("success")){
                            //成功
                            login_captcha_btn.setEnabled(false);
                            mCodeTimer = new RegisterCodeTimer(60000, 1000, mCodeHandler);
                            mCodeTimer.start();
                            getVerifyCode();
                        }else{
                            //失败
                            String data = (String) response.getData();
                            if(data.equals("401")){
                                showToast("手机号格式不正确");
                            }
                            if(data.equals("402")){
                                showToast("该手机号已注册");
                            }
                        }
                    }
                });
    }

    //获取短信验证码
    private void getVerifyCode(){
        String mobile = login_phone_input.getText().toString().trim();
        // A successful reply changes nothing on screen. On failure, 401 gets a format message and
        // every other code gets a generic code-error message.
        RetrofitManager.getInstance().createReq(ApiServer.class)
                .getVerifyCode(mobile, "1")
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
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
                        if(!response.getStatus().equals("success")){
                            String data = (String) response.getData();
                            if(data.equals("401")){
                                showToast("手机号格式不正确");
                            }else{
                                showToast("验证码错误");
                            }
                        }
                    }
                });
    }

    //登录
    private void goToLogin(){
        Map<String,String> map = new HashMap<>();
        // The phone is sent untrimmed here while the SMS code is trimmed.
        map.put("u_mobile", login_phone_input.getText().toString());
        map.put("msg", login_captcha_input.getText().toString().trim());

        RetrofitManager.getInstance().createReq(ApiServer.class)
                .fastLogin(map)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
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
                        if(response.getStatus().equals("success")){
                            //登录成功
                            LinkedTreeMap<String,String> responseMap = (LinkedTreeMap<String, String>) response.getData();
                            sharedPreferences.edit().putString("user_id", responseMap.get("u_id")).commit();
                            sharedPreferences.edit().putString("phone", login_phone_input.getText().toString().trim()).commit();
                            sharedPreferences.edit().putString("user_token", responseMap.get("token")).commit();
                            sharedPreferences.edit().putString("status", responseMap.get("u_vstatus")).commit();
                            sharedPreferences.edit().putString("is_set", responseMap.get("set")).commit();
                            sharedPreferences.edit().putString("chat_token", responseMap.get("chat_token")).commit();
                            // "is_login" is written last, after the other fields.
                            // GetuiIntentService checks this flag before routing to order or
                            // message screens.
                            sharedPreferences.edit().putString("is_login", "logined").commit();

                            //登录APP成功后，CID与userID绑定
                            cidLogin();
                            //连接融云
                            connectRongCloud();
                        }else{
                            //登录失败
                            String data = response.getData().toString();
                            if(data.equals("401")){
                                showToast("验证码错误或已过期");
                            }
                            if(data.equals("402")){
                                showToast("手机号未注册，请先注册");
                            }
                            dismissProcessDialog();
                        }
                    }
                });

    }

    //判断输入是否有误
    private boolean isInputCorrect(){
        // Stays false unless every check passes; only the first failing check's message is shown.
        boolean isCorrect = false;
        if(login_phone_input.getText().toString().trim().equals("")){
            showToast("手机号不能为空");
        }else if(login_phone_input.getText().toString().trim().length() != 11){
            showToast("手机号不正确");
        }else if(login_captcha_input.getText().toString().trim().equals("")){
            showToast("验证码不能为空");
        }else{
            isCorrect = true;
        }

        return isCorrect;
    }

    //登录APP成功后，CID与userID绑定
    private void cidLogin(){
        Map<String,String> mp = new HashMap<String,String>();
        mp.put("u_id", sharedPreferences.getString("user_id", ""));
        mp.put("token", sharedPreferences.getString("user_token", ""));
        // "" is sent if the push service has not delivered a client id yet.
        mp.put("u_clientid", sharedPreferences.getString("cid", ""));
        mp.put("u_device", "android");
        // The reply is ignored in every callback, so a failed binding does not affect login.
        RetrofitManager.getInstance().createReq(ApiServer.class)
                .cidLogin(mp)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe(new Subscriber<BaseResponse>() {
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

    //连接融云
    private void connectRongCloud(){
        String token = sharedPreferences.getString("chat_token", "");
        // A rejected token leaves the user on this screen. Success and any other error both go on
        // to the main screen.
        RongIM.connect(token, new RongIMClient.ConnectCallback() {
            @Override
            public void onTokenIncorrect() {
                showToast("连接失败，需要重新获取 Token");
                dismissProcessDialog();
            }

            @Override
            public void onSuccess(String userId) {
                finishActivity();
                dismissProcessDialog();
            }

            @Override
            public void onError(RongIMClient.ErrorCode errorCode) {
                Log.e("TAG", "errCode=" + errorCode);
                finishActivity();
                dismissProcessDialog();
            }
        });
    }

    private void finishActivity(){
        // A non-empty "source" is parsed as the MainActivity tab index, for example "2" gives tab
        // 2. Without a launch intent, or with an empty source, tab 0 is used.
        if(paramInt!=null&&!paramInt.getStringExtra("source").equals("")){
            Intent intent = new Intent(FastLoginActivity.this, MainActivity.class);
            intent.putExtra("index", Integer.valueOf(paramInt.getStringExtra("source")));
            startActivity(intent);
        }else{
            Intent intent = new Intent(FastLoginActivity.this, MainActivity.class);
            intent.putExtra("index", 0);
            startActivity(intent);
        }
        finish(); //登录结束
    }

    @SuppressLint("HandlerLeak")
    Handler mCodeHandler = new Handler(){
        @Override
        public void handleMessage(Message msg)
        {
            if (msg.what == RegisterCodeTimer.IN_RUNNING) {
                // IN_RUNNING carries the button text in msg.obj for each tick.
                login_captcha_btn.setText(msg.obj.toString());
            }else if (msg.what == RegisterCodeTimer.END_RUNNING) {
                login_captcha_btn.setEnabled(true);
                login_captcha_btn.setText(msg.obj.toString());
                // Resetting "time" to -1 stops processLogic from restarting a countdown the next
                // time this screen opens.
                sharedPreferences.edit().putInt("time", -1).commit();
            }
        }
    };
}
