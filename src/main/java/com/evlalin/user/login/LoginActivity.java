/*
 * Signs a user in with phone number and password. Input is checked locally, the password is hashed
 * with MD5.getMD5, and the result is posted to the login endpoint. On success the returned ids and
 * tokens go into the shared preferences, the device client id is reported through cidLogin, and
 * RongIM is connected with the stored chat token. The RongIM callback closes the screen, first
 * opening MainActivity at a tab index when the starting intent carried a source extra. A progress
 * dialog covers the request until a failure path or the RongIM callback dismisses it.
 */
package com.evlalin.user.login;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.evlalin.user.R;
import com.evlalin.user.main.BaseActivity;
import com.evlalin.user.main.MainActivity;
import com.evlalin.user.main.MyContext;
import com.evlalin.user.okhttp.ApiServer;
import com.evlalin.user.okhttp.BaseResponse;
import com.evlalin.user.okhttp.RetrofitManager;
import com.evlalin.user.util.MD5;
import com.google.gson.internal.LinkedTreeMap;

import io.rong.imkit.RongIM;
import io.rong.imlib.RongIMClient;

import java.io.UnsupportedEncodingException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.util.HashMap;
import java.util.Map;

import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class LoginActivity extends BaseActivity {
    /**
     * App-wide preferences, also used by RegisterActivity. The keys written in onNext (user_id,
     * user_token, chat_token and others) are read back by cidLogin and connectRongCloud, so those
     * writes must come before the two calls.
     */
    private SharedPreferences sharedPreferences = MyContext.getInstance().getSharedPreferences();
    /**
     * Kept from initView so the source extra can be forwarded to FastLoginActivity and read again
     * in finishActivity.
     */
    private Intent startIntent;

    /**
     * Intent extra naming where the user came from. When it is present, finishActivity parses it
     * with Integer.valueOf as a MainActivity tab index, so it must hold digits.
     */
    public static final String KEY_SOURCE = "source";

    private TextView login_register;
    private FrameLayout login_quick;
    private EditText login_phone_input;
    private EditText login_password_input;
    private Button login_btn;

    @Override
    protected void initView(Bundle savedInstanceState) {
        setContentView(R.layout.activity_login);

        // The translucent status and navigation bar flags exist from API 19 on, so older devices
        // keep opaque bars.
        if (Build.VERSION.SDK_INT >= 19) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
        }

        startIntent = getIntent();

        login_register = findViewById(R.id.login_register);
        login_quick = findViewById(R.id.login_fast_login);
        login_phone_input = findViewById(R.id.login_phone_input);
        login_password_input = findViewById(R.id.login_password_input);
        login_btn = findViewById(R.id.login_btn);
    }

    @Override
    protected void processLogic(Bundle savedInstanceState) {
        // Prefills the phone saved by the last successful login, or an empty string when there is
        // none, and puts the cursor in the password field.
        login_phone_input.setText(sharedPreferences.getString("phone", ""));
        login_password_input.requestFocus();
    }

    @Override
    protected void setListener() {
        login_register.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(LoginActivity.this, RegisterActivity.class));
            }
        });

        login_quick.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(LoginActivity.this, FastLoginActivity.class);
                // Passes the source on so the fast-login path can carry the same return target.
                intent.putExtra(KEY_SOURCE, startIntent.getStringExtra(KEY_SOURCE));
                startActivity(intent);
            }
        });

        login_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // isInputEmpty returns true when a check failed and has already shown its toast,
                // so only input that passes starts the request.
                if (!isInputEmpty()) {
                    login();
                    showProcessDialog();
                }
            }
        });

    }

    /**
     * Builds the form map, hashes the trimmed password and subscribes to the login call. The
     * request runs on the IO scheduler and results arrive on the main thread, so views and toasts
     * can be touched directly. If the hash throws, the exception is only printed and no request is
     * sent.
     */
    private void login() {
        try {
            Map<String, String> map = new HashMap<>();

            String password = login_password_input.getText().toString().trim();

            map.put("u_mobile", login_phone_input.getText().toString().trim());
            map.put("u_password", MD5.getMD5(password));

            RetrofitManager.getInstance().createReq(ApiServer.class).login(map)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribeOn(Schedulers.io())
                    .subscribe(new Subscriber<BaseResponse>() {
                        @Override
                        public void onCompleted() {

                        }

                        @Override
                        public void onError(Throwable e) {
                            // A network or parsing failure only hides the dialog and shows no
                            // message.
                            dismissProcessDialog();
                        }

                        @Override
                        public void onNext(BaseResponse response) {
                            // On status "success", data is a JSON object that Gson has turned into
                            // a LinkedTreeMap. On any other status, data holds a code string
                            // instead.
                            if (response.getStatus().equals("success")) {
                                LinkedTreeMap<String, String> responseMap = (LinkedTreeMap<String, String>) response.getData();

                                sharedPreferences.edit().putString("user_id", responseMap.get("u_id")).commit();
                                sharedPreferences.edit().putString("phone", login_phone_input.getText().toString().trim()).commit();
                                sharedPreferences.edit().putString("user_token", responseMap.get("token")).commit();
                                sharedPreferences.edit().putString("status", responseMap.get("u_vstatus")).commit();
                                sharedPreferences.edit().putString("is_set", responseMap.get("set")).commit();

                                sharedPreferences.edit().putString("chat_token", responseMap.get("chat_token")).commit();

                                // is_login is written last, after the ids and tokens are in place.
                                sharedPreferences.edit().putString("is_login", "logined").commit();

                                // cidLogin reads user_id and user_token back from preferences, so
                                // it must follow the writes above. connectRongCloud likewise reads
                                // chat_token.
                                cidLogin();

                                connectRongCloud();

                            } else {
                                // Codes 403, 405, 406 and 408 each get their own toast, and any
                                // other code only dismisses the dialog. Example: data "406" shows
                                // the phone-not-registered message.
                                String data = response.getData().toString();
                                if (data.equals("403")) {
                                    showToast("密码错误，请重新输入");
                                }
                                if (data.equals("405")) {
                                    showToast("手机号格式有误，请检查");
                                }
                                if (data.equals("406")) {
                                    showToast("手机号不存在,请注册");
                                }
                                if (data.equals("408")) {
                                    showToast("该账号已被拉黑");
                                }
                                dismissProcessDialog();
                            }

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
     * Reports the device client id stored under "cid", together with the new user id and token,
     * tagged as android. The response and any error are ignored.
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
     * Returns true when the input is unusable, showing one toast for the first failed check in
     * this order: empty phone, phone length not 11, empty password. Example: "1380000" has 7
     * characters and fails the length check.
     */
    private boolean isInputEmpty() {
        boolean result = true;

        if (login_phone_input.getText().toString().isEmpty()) {
            showToast("手机号码不能为空");
        } else if (login_phone_input.getText().toString().length() != 11) {
            showToast("手机号码输入有误");
        } else if (login_password_input.getText().toString().isEmpty()) {
            showToast("密码不能为空");
        } else result = false;

        return result;

    }

    /**
     * Connects the chat SDK with the token saved from the login response. Both onSuccess and
     * onError leave the screen, while an incorrect token keeps the user here with a toast.
     */
    private void connectRongCloud() {
        String token = sharedPreferences.getString("chat_token", "");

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

    /**
     * Leaves the screen. When the start intent has a non-empty source, MainActivity is opened
     * first with that value as an int "index" extra; for example, source "2" gives index 2. A null
     * intent or an empty source just finishes.
     */
    private void finishActivity() {
        if (startIntent != null) {
            String source = startIntent.getStringExtra(KEY_SOURCE);
            if (source != null && !source.equals("")) {
                Intent intent = new Intent(LoginActivity.this, MainActivity.class);
                intent.putExtra("index", Integer.valueOf(source));
                startActivity(intent);
            }
        }

        finish();
    }
}
