/*
 * Phone SMS-code step shared by the login- and payment-password flows. The incoming source extra
 * picks the title and the code type sent to the server, and the user's phone from shared
 * preferences is shown masked. Tapping the code button starts a countdown and requests a code.
 * Tapping next checks the typed code with the server and, on success, forwards it under KEY_CODE
 * to the screen for that source, then closes. A countdown stored in the "time" preference is
 * resumed on open, and that preference is set back to -1 when the count ends or the code request
 * fails.
 */
package com.evlalin.user.personal.setting;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evlalin.user.R;
import com.evlalin.user.main.BaseActivity;
import com.evlalin.user.main.MyContext;
import com.evlalin.user.okhttp.ApiServer;
import com.evlalin.user.okhttp.BaseResponse;
import com.evlalin.user.okhttp.RetrofitManager;
import com.evlalin.user.util.RegisterCodeTimer;

import java.util.HashMap;
import java.util.Map;

import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * 手机验证码验证界面
 */

public class PassCodeActivity extends BaseActivity {
    /**
     * 修改登录密码
     */
    public static final String SOURCE_DLMM_MODIFY = "dlmo";
    /**
     * 找回登录密码
     */
    public static final String SOURCE_DLMM_FIND = "dlfi";
    /**
     * 修改支付密码
     */
    public static final String SOURCE_ZFMM_MODIFY = "zfmo";
    /**
     * 设置支付密码
     */
    public static final String SOURCE_ZFMM_SET = "zfset";
    /**
     * 找回支付密码
     */
    public static final String SOURCE_ZFMM_FIND = "zffind";
    /**
     * Intent extra key naming which flow opened this screen; its value is one of the SOURCE_
     * constants and picks both the title and the next screen.
     */
    public static final String KEY_SOURCE = "source";
    /**
     * Extra key under which the verified SMS code is passed to the next screen.
     */
    public static final String KEY_CODE = "code";
    /**
     * Replaced by a new timer on each code-button tap; onError of the code request cancels
     * whichever timer was started last.
     */
    private RegisterCodeTimer mCodeTimer;
    /**
     * App-wide preferences read for "time", "phone" and "user_id"; the "time" entry is written
     * back here as -1.
     */
    private SharedPreferences sharedPreferences = MyContext.getInstance().getSharedPreferences();
    private LinearLayout zhmm_back, zhmm_next;
    private TextView zhmm_title, zhmm_phone;
    private Button zhmm_captcha_btn;
    private EditText zhmm_captcha_input;
    private String mPhone;
    /**
     * "1" for the two login-password sources and "2" for the three payment-password sources; sent
     * with the phone when requesting a code, and stays null if the source matches none of them.
     */
    private String codeType;
    private Intent mIntent;

    @SuppressLint("HandlerLeak")
    Handler mCodeHandler = new Handler() {
        // Receives the tick and end messages of the RegisterCodeTimer it is handed to, so the
        // button text is updated from the timer's messages.
        public void handleMessage(Message msg) {
            // Message IN_RUNNING carries the tick text for the button. END_RUNNING also re-enables
            // the button, since it is disabled while counting.
            if (msg.what == RegisterCodeTimer.IN_RUNNING) {
                zhmm_captcha_btn.setText(msg.obj.toString());
            } else if (msg.what == RegisterCodeTimer.END_RUNNING) {
                zhmm_captcha_btn.setEnabled(true);
                zhmm_captcha_btn.setText(msg.obj.toString());
                // Clearing the stored countdown stops the next opening of this screen from
                // resuming a finished count.
                sharedPreferences.edit().putInt("time", -1).commit();
            }
        }
    };

    @Override
    protected void initView(Bundle savedInstanceState) {
        setContentView(R.layout.activity_password_vcode);
        mIntent = getIntent();
        zhmm_back = (LinearLayout) findViewById(R.id.zhmm_back);
        zhmm_title = (TextView) findViewById(R.id.zhmm_title);
        zhmm_phone = (TextView) findViewById(R.id.zhmm_phone);
        zhmm_captcha_input = (EditText) findViewById(R.id.zhmm_captcha_input);
        zhmm_captcha_btn = (Button) findViewById(R.id.zhmm_captcha_btn);
        zhmm_next = (LinearLayout) findViewById(R.id.zhmm_next);
    }

    @Override
    protected void processLogic(Bundle savedInstanceState) {
        if (mIntent != null) {
            // Each branch sets the title shown to the user and the code type, so an unknown source
            // leaves both unset.
            if (mIntent.getStringExtra(KEY_SOURCE).equals(SOURCE_DLMM_MODIFY)) {
                zhmm_title.setText("修改登录密码");
                codeType = "1";
            } else if (mIntent.getStringExtra(KEY_SOURCE).equals(SOURCE_DLMM_FIND)) {
                zhmm_title.setText("找回登录密码");
                codeType = "1";
            } else if (mIntent.getStringExtra(KEY_SOURCE).equals(SOURCE_ZFMM_MODIFY)) {
                zhmm_title.setText("修改支付密码");
                codeType = "2";
            } else if (mIntent.getStringExtra(KEY_SOURCE).equals(SOURCE_ZFMM_SET)) {
                zhmm_title.setText("设置支付密码");
                codeType = "2";
            } else if (mIntent.getStringExtra(KEY_SOURCE).equals(SOURCE_ZFMM_FIND)) {
                zhmm_title.setText("找回支付密码");
                codeType = "2";
            }
        }
        // -1 means no countdown is pending; any other value is read as seconds left.
        int time = sharedPreferences.getInt("time", -1);
        if (time != -1) {
            // A stored value of 1 restarts a full 60-second count instead of a one-second one.
            if (time == 1) {
                time = 60;
            }
            zhmm_captcha_btn.setEnabled(false);
            // Seconds become milliseconds with a one-second tick, e.g. 45 gives 45000 ms and 45
            // ticks.
            mCodeTimer = new RegisterCodeTimer(time * 1000, 1000, mCodeHandler);
            mCodeTimer.start();
        }
        // Keeps the first three digits and everything from index 7 on, e.g. "12345678901" shows as
        // "123****8901".
        mPhone = sharedPreferences.getString("phone", "");
        // 隐藏手机号中间四位
        zhmm_phone.setText(mPhone.substring(0, 3) + "****" + mPhone.substring(7));
    }

    @Override
    protected void setListener() {
        zhmm_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finishActivity();
            }
        });
        zhmm_captcha_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The button is disabled before the timer starts and the request is sent, so
                // repeated taps cannot send a second request while one is counting.
                zhmm_captcha_btn.setEnabled(false);
                mCodeTimer = new RegisterCodeTimer(60000, 1000, mCodeHandler);
                mCodeTimer.start();
                getVerifyCode();
            }
        });
        zhmm_next.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Only a non-empty code is sent; the progress dialog shown next is closed by
                // either callback of checkVerifyCode.
                if (isInputCorrect()) {
                    checkVerifyCode();
                    showProcessDialog();
                }

            }
        });
    }

    private boolean isInputCorrect() {
        boolean result = true;
        // Trimming makes a code of only spaces count as empty.
        if (zhmm_captcha_input.getText().toString().trim().equals("")) {
            result = false;
            showToast("验证码不能为空");
        }
        return result;
    }

    private void getVerifyCode() {
        final ApiServer apiServer = RetrofitManager.getInstance().createReq(ApiServer.class);
        Observable<BaseResponse> observable = apiServer.getVerifyCode(mPhone, codeType);
        observable.subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())//回到主线程
                .subscribe(new Subscriber<BaseResponse>() {
                    @Override
                    public void onCompleted() {
                    }

                    @Override
                    public void onError(Throwable e) {
                        if (mCodeTimer != null) {
                            mCodeTimer.cancel();
                        }
                        sharedPreferences.edit().putInt("time", -1).commit();
                        zhmm_captcha_btn.setText("获取验证码");
                        zhmm_captcha_btn.setEnabled(true);
                        showToast("获取验证码失败，请稍后重试");
                    }

                    @Override
                    public void onNext(BaseResponse response) {
                        // On failure, data "401" means a bad phone format, and any other data
                        // shows the code-error toast. Data is cast to String. Errors in onError
                        // show a message, stop the countdown and re-enable the button.
                        if (!response.getStatus().equals("success")) {
                            // The failure data is cast to String, so a non-string data value ends
                            // in a ClassCastException here.
                            if (((String) response.getData()).equals("401")) {
                                showToast("手机号格式不正确");
                            } else {
                                showToast("验证码错误");
                            }
                        }
                    }
                });
    }

    /**
     * Countdown that writes the seconds left on the code button and makes it clickable again at
     * the end, e.g. 59000 ms left shows "59s后重新获取".
     */
    class TimeCount extends CountDownTimer {

        public TimeCount(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onFinish() {
            zhmm_captcha_btn.setText("获取验证码");
            zhmm_captcha_btn.setClickable(true);
        }

        @Override
        public void onTick(long millisUntilFinished) {
            // Uses clickable rather than enabled, so the button keeps its normal look while
            // blocked.
            zhmm_captcha_btn.setClickable(false);
            zhmm_captcha_btn.setText(millisUntilFinished / 1000 + "s后重新获取");
        }

    }

    private void checkVerifyCode() {
        final ApiServer apiServer = RetrofitManager.getInstance().createReq(ApiServer.class);
        Map<String, String> map = new HashMap<>();
        // The server matches the code by user id from preferences rather than by phone, and an
        // empty id is sent if none is stored.
        map.put("u_id", sharedPreferences.getString("user_id", ""));
        // The text is sent untrimmed, though the emptiness check above trimmed it.
        map.put("msg", zhmm_captcha_input.getText().toString());
        Observable<BaseResponse> observable = apiServer.checkVerifyCode(map);
        observable.subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())//回到主线程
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
                            // Each branch hands the verified code to the next screen under
                            // KEY_CODE. The payment find and set flows also pass their source on
                            // to PayPassSetActivity.
                            if (mIntent.getStringExtra(KEY_SOURCE).equals(SOURCE_DLMM_MODIFY)
                                    || mIntent.getStringExtra(KEY_SOURCE).equals(SOURCE_DLMM_FIND)) {
                                Intent intFind = new Intent(PassCodeActivity.this, PassModActivity.class);
                                intFind.putExtra(KEY_CODE, zhmm_captcha_input.getText().toString());
                                startActivity(intFind);
                            } else if (mIntent.getStringExtra(KEY_SOURCE).equals(SOURCE_ZFMM_MODIFY)) {
                                Intent intModify = new Intent(PassCodeActivity.this, PayPassModifyActivity.class);
                                intModify.putExtra(KEY_CODE, zhmm_captcha_input.getText().toString());
                                startActivity(intModify);
                            } else if (mIntent.getStringExtra(KEY_SOURCE).equals(SOURCE_ZFMM_FIND)
                                    || mIntent.getStringExtra(KEY_SOURCE).equals(SOURCE_ZFMM_SET)) {
                                Intent intFind = new Intent(PassCodeActivity.this, PayPassSetActivity.class);
                                intFind.putExtra(KEY_SOURCE, mIntent.getStringExtra(KEY_SOURCE));
                                intFind.putExtra(KEY_CODE, zhmm_captcha_input.getText().toString());
                                startActivity(intFind);
                            }
                            // The screen closes on every successful check.
                            finish();

                        } else {
                            // Only a "403" failure shows a message; other failures just close the
                            // progress dialog below.
                            if (((String) response.getData()).equals("403")) {
                                showToast("验证码错误或已过期");
                            }
                        }
                        // Runs for success and failure alike, so the dialog from the next button
                        // is always closed once a response arrives.
                        dismissProcessDialog();
                    }
                });
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only the first back-key event finishes the screen and is consumed; repeats from a held
        // key go to the default handling.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && event.getRepeatCount() == 0) {
            finishActivity();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * 结束当前的Activity
     */
    private void finishActivity() {
        this.finish();
    }
}
