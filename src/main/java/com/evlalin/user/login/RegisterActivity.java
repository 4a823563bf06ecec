/*
 * Registers a new account with phone, SMS code and password. Tapping the code button disables it,
 * starts a 60 second RegisterCodeTimer that reports through mCodeHandler, and requests a code. The
 * register button validates input, then posts the MD5-hashed password with the code and a district
 * value from preferences. On success it stores the returned ids and tokens, calls cidLogin, opens
 * RegisterNextActivity and closes. Back, from either the on-screen button or the hardware key,
 * asks for confirmation, and a stored "time" preference lets a countdown resume when the screen
 * starts.
 */
package com.evlalin.user.login;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.evlalin.user.R;
import com.evlalin.user.main.BaseActivity;
import com.evlalin.user.main.MyContext;
import com.evlalin.user.okhttp.ApiServer;
import com.evlalin.user.okhttp.BaseResponse;
import com.evlalin.user.okhttp.RetrofitManager;
import com.evlalin.user.util.MD5;
import com.evlalin.user.util.RegisterCodeTimer;
import com.evlalin.user.util.dialog.Dialog;
import com.evlalin.user.util.dialog.iDialogConfirmListener;
import com.google.gson.internal.LinkedTreeMap;

import java.io.UnsupportedEncodingException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.util.HashMap;
import java.util.Map;

import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class RegisterActivity extends BaseActivity {
    /**
     * Shared app preferences, also read by LoginActivity, which relies on the same user_id,
     * user_token, phone and chat_token keys written here.
     */
    private SharedPreferences sharedPreferences = MyContext.getInstance().getSharedPreferences();
    private LinearLayout register_back;
    private EditText register_phone_input;
    private EditText register_captcha_input;
    private Button register_captcha_btn;
    private EditText register_password_input;
    private LinearLayout register_user_protocol;
    private Button register_sure_btn;

    /**
     * Countdown driving the code button, created with total and tick lengths in milliseconds and
     * the handler that receives its messages.
     */
    private RegisterCodeTimer mCodeTimer;

    @SuppressLint("HandlerLeak")
    Handler mCodeHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // IN_RUNNING: countdown tick
            if (msg.what == RegisterCodeTimer.IN_RUNNING) {
                register_captcha_btn.setText(msg.obj.toString());
            } else if (msg.what == RegisterCodeTimer.END_RUNNING) {
                // On END_RUNNING the button becomes usable again and the stored time is cleared to
                // -1, so a later start does not resume a countdown.
                register_captcha_btn.setEnabled(true);
                register_captcha_btn.setText(msg.obj.toString());
                sharedPreferences.edit().putInt("time", -1).commit();
            }
        }
    };

    @Override
    protected void initView(Bundle savedInstanceState) {
        setContentView(R.layout.activity_register);

        if (Build.VERSION.SDK_INT >= 19) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
        }

        register_back = findViewById(R.id.register_back);
        register_phone_input = findViewById(R.id.register_phone_input);
        register_captcha_input = findViewById(R.id.register_captcha_input);
        register_captcha_btn = findViewById(R.id.register_captcha_btn);
        register_password_input = findViewById(R.id.register_password_input);
        register_user_protocol = findViewById(R.id.register_user_protocol);
        register_sure_btn = findViewById(R.id.register_btn);
    }

    @Override
    protected void processLogic(Bundle savedInstanceState) {
        // -1 marks that no countdown is pending. Any other stored value resumes the timer for that
        // many seconds, except 1, which is treated as a full 60. Example: a stored 25 gives a
        // 25000 ms countdown.
        int time = sharedPreferences.getInt("time", -1);

        if (time != -1) {
            if (time == 1) {
                time = 60;
            }
            register_captcha_btn.setEnabled(false);//防止重复请求发送验证码
            mCodeTimer = new RegisterCodeTimer(time * 1000, 1000, mCodeHandler);
            mCodeTimer.start();
        }
    }

    @Override
    protected void setListener() {
        register_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finishActivity();
            }
        });

        register_captcha_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same phone checks as isInputCorrect, on trimmed text. Only a phone of exactly 11
                // characters starts the countdown and the request.
                if (register_phone_input.getText().toString().trim().equals("")) {
                    showToast("手机号不能为空");
                } else if (register_phone_input.getText().toString().trim().length() != 11) {
                    showToast("手机号格式不正确");
                } else {
                    // The button is disabled and the timer started before the request, so the
                    // countdown runs even if the request fails.
                    register_captcha_btn.setEnabled(false);
                    mCodeTimer = new RegisterCodeTimer(60 * 1000, 1000, mCodeHandler);
                    mCodeTimer.start();

                    getVerifyCode();
                }
            }
        });

        register_user_protocol.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(RegisterActivity.this, ProtocolActivity.class);
                // SOURCE_REGISTER makes ProtocolActivity show the user agreement title and load
                // type 1.
                intent.putExtra(ProtocolActivity.KEY_SOURCE, ProtocolActivity.SOURCE_REGISTER);
                startActivity(intent);
            }
        });

        register_sure_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // isInputCorrect has already shown a toast when it returns false.
                if (isInputCorrect()) {
                    goToRegister();
                    showProcessDialog();
                }

            }
        });
    }

    private void judgeMobile() {
        String mobile = register_phone_input.getText().toString().trim();

        RetrofitManager.getInstance().createReq(ApiServer.class).judgeMobile(mobile)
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
                        if (response.getStatus().equals("success")) {
                            register_captcha_btn.setEnabled(false);
                            mCodeTimer = new RegisterCodeTimer(60 * 1000, 1000, mCodeHandler);
                            mCodeTimer.start();

                            getVerifyCode();
                        } else {
                            String data = (String) response.getData();
                            if (data.equals("401")) {
                                showToast("手机号格式不正确");
                            }
                            if (data.equals("402")) {
                                showToast("该手机号已注册");
                            }
                        }
                    }
                });
    }

    /**
     * Asks the server to send an SMS code for the trimmed phone with type "1", and reports only
     * failures. Data "401" gets a bad-format toast and any other failure code a generic error
     * toast. Transport errors are ignored and the countdown keeps running.
     */
    private void getVerifyCode() {
        String mobile = register_phone_input.getText().toString().trim();

        RetrofitManager.getInstance().createReq(ApiServer.class).getVerifyCode(mobile, "1")
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<BaseResponse>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {

                    }

                    @Override
                    public void onNext(BaseResponse response) {
                        if (!response.getStatus().equals("success")) {
                            String data = (String) response.getData();
                            if (data.equals("401")) {
                                showToast("手机号格式不正确");
                            } else {
                                showToast("验证码错误");
                            }
                        }
                    }
                });
    }

    /**
     * Posts the untrimmed phone, the MD5 of the untrimmed password, the trimmed code, and the
     * "register" preference as u_district (empty when unset). If the hash throws, the exception is
     * printed and no request is sent.
     */
    private void goToRegister() {
        try {
            String password = register_password_input.getText().toString();

            Map<String, String> map = new HashMap<>();
            map.put("u_mobile", register_phone_input.getText().toString());
            map.put("u_password", MD5.getMD5(password));
            map.put("msg", register_captcha_input.getText().toString().trim());
            map.put("u_district", sharedPreferences.getString("register", ""));

            RetrofitManager.getInstance().createReq(ApiServer.class).register(map)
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
                            if (response.getStatus().equals("success")) {
                                Intent intent = new Intent(RegisterActivity.this, RegisterNextActivity.class);
                                startActivity(intent);

                                // Values are typed Object here and turned into text with + "", so
                                // a key missing from the response is stored as the string "null".
                                LinkedTreeMap<Object, Object> responseMap = (LinkedTreeMap<Object, Object>) response.getData();
                                sharedPreferences.edit().putString("user_id", responseMap.get("u_id") + "").commit();
                                sharedPreferences.edit().putString("user_token", responseMap.get("token") + "").commit();
                                sharedPreferences.edit().putString("phone", register_phone_input.getText().toString().trim()).commit();
                                sharedPreferences.edit().putString("chat_token", responseMap.get("chat_token")+"").commit();
                                // status and is_set are reset to empty rather than taken from the
                                // response. Unlike LoginActivity, is_login is not written.
                                sharedPreferences.edit().putString("status", "").commit();
                                sharedPreferences.edit().putString("is_set", "").commit();

                                // Must follow the user_id and user_token writes, which it reads
                                // back.
                                cidLogin();

                                finish();
                            } else {
                                // Codes 402, 403 and 40006 map to toasts, and other codes show
                                // nothing. The dialog is dismissed after either branch.
                                String data = response.getData().toString();
                                if (data.equals("402")) {
                                    showToast("手机号已注册");
                                }
                                if (data.equals("403")) {
                                    showToast("验证码错误或已过期");
                                }
                                if (data.equals("40006")) {
                                    showToast("注册失败");
                                }
                            }
                            dismissProcessDialog();
                        }
                    });

        } catch (InvalidKeyException e) {
            e.printStackTrace();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

    }

    /**
     * Returns true only when every check passes, showing a toast for the first failure in this
     * order: empty phone, phone not 11 characters, empty code, empty password, password shorter
     * than 6 after trimming. Example: "abc12" fails with length 5.
     */
    private boolean isInputCorrect() {
        boolean result = false;

        if (register_phone_input.getText().toString().trim().equals("")) {
            showToast("手机号不能为空");
        } else if (register_phone_input.getText().toString().trim().length() != 11) {
            showToast("手机号不正确");
        } else if (register_captcha_input.getText().toString().trim().equals("")) {
            showToast("验证码不能为空");
        } else if (register_password_input.getText().toString().trim().equals("")) {
            showToast("密码不能为空");
        } else if (register_password_input.getText().toString().trim().length() < 6) {
            showToast("密码的位数不能少于6位");
        } else {
            result = true;
        }

        return result;
    }

    /**
     * Same client id report as in LoginActivity, using the ids just stored. Its outcome is
     * ignored.
     */
    private void cidLogin() {
        Map<String, String> mp = new HashMap<>();
        mp.put("u_id", sharedPreferences.getString("user_id", ""));
        mp.put("token", sharedPreferences.getString("user_token", ""));
        mp.put("u_clientid", sharedPreferences.getString("cid", ""));
        mp.put("u_device", "android");

        RetrofitManager.getInstance().createReq(ApiServer.class).cidLogin(mp)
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

    /**
     * finish runs only from the confirm listener, so closing the dialog any other way leaves the
     * form in place.
     */
    private void finishActivity() {
        Dialog.showDialog(RegisterActivity.this, "确定要放弃注册么？", null, new iDialogConfirmListener() {
            @Override
            public void onClick() {
                finish();
            }
        });
    }


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only the first back key event is intercepted. Repeat events from a held key fall through
        // to the default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            finishActivity();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}
