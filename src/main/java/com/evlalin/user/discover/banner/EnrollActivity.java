/*
 * Lets the user sign up for a banner event and then pay for it. On start, enrollCheck asks the
 * server whether the user may enroll and sets the confirm button's text to match. The user enters
 * a name and an 11-digit mobile number and picks a sex, which chooses the fee from the intent's
 * boy or girl extra; enrollJoin then submits these. A successful submission stores the order id
 * and type in oId and oType, which every later payment and verification request reuses. Payment
 * can be made from the balance (password-checked), through WeChat, or through Alipay; the last two
 * end in checkOtherPay, which confirms with the server and closes the screen. Each request sends
 * user_id and user_token from shared preferences and dismisses the progress dialog once a result
 * or an error arrives.
 */
package com.evlalin.user.discover.banner;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.evlalin.user.R;
import com.evlalin.user.main.BaseActivity;
import com.evlalin.user.main.MyContext;
import com.evlalin.user.okhttp.ApiServer;
import com.evlalin.user.okhttp.BaseResponse;
import com.evlalin.user.okhttp.RetrofitManager;
import com.evlalin.user.personal.setting.PayPassSetActivity;
import com.evlalin.user.util.AliPayResult;
import com.evlalin.user.util.MD5;
import com.evlalin.user.util.dialog.Dialog;
import com.evlalin.user.util.dialog.iDialogConfirmListener;
import com.evlalin.user.util.paykeybord.OnPayKeyClick;
import com.evlalin.user.util.paykeybord.OnPayWayClick;
import com.evlalin.user.util.paykeybord.PayPassPop;
import com.evlalin.user.util.paykeybord.PayWayPop;
import com.alipay.sdk.app.PayTask;
import com.google.gson.internal.LinkedTreeMap;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.io.UnsupportedEncodingException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.util.HashMap;
import java.util.Map;

import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class EnrollActivity extends BaseActivity {

    /**
     * Intent extra keys: the banner id is sent as "id" in each enrollment request, and the boy and
     * girl extras hold the fee strings for each sex.
     */
    public static final String KEY_BANNER_ID = "id";
    public static final String KEY_BOY_COST = "boy";
    public static final String KEY_GIRL_COST = "girl";

    /**
     * Read when the activity is constructed; this supplies user_id, user_token and the is_set flag
     * that gates balance payment.
     */
    private SharedPreferences sharedPreferences = MyContext.getInstance().getSharedPreferences();

    private LinearLayout enroll_back;
    private EditText enroll_name_input;
    private EditText enroll_mobile_input;
    private TextView enroll_sex;
    private TextView enroll_cost;
    private Button enroll_sure_btn;

    /**
     * Empty until the sex dialog runs, then "1" for male or "2" for female; while it is empty,
     * isInputCorrect blocks submission.
     */
    private String mSex = "";
    /**
     * The fee string copied from the intent extra for the chosen sex; it is shown with "元" and
     * sent as "money".
     */
    private String mCost = "";
    private Intent mIntent;

    private IWXAPI api;
    // 报名成功后返回的订单信息
    private String oId = "";
    /**
     * Both stay empty until enrollJoin succeeds, and onResume uses them to decide whether an order
     * exists.
     */
    private String oType = "";
    /**
     * Never reassigned in this class, because showPayWay's callback has its own payWay parameter;
     * the onResume check therefore depends only on oId and oType.
     */
    private String payWay = "wx";

    @Override
    protected void onResume() {
        super.onResume();
        // When the user comes back to this screen after the WeChat app, and an order exists, the
        // server is asked whether it was actually paid.
        if (payWay.equals("wx") && !oId.equals("") &&!oType.equals("")) {
            checkOtherPay();
        }
    }

    @Override
    protected void initView(Bundle savedInstanceState) {
        setContentView(R.layout.activity_enroll);
        mIntent = getIntent();

        enroll_back = (LinearLayout) findViewById(R.id.enroll_back);
        enroll_name_input = (EditText) findViewById(R.id.enroll_name_input);
        enroll_mobile_input = (EditText) findViewById(R.id.enroll_mobile_input);
        enroll_sex = (TextView) findViewById(R.id.enroll_sex);
        enroll_cost = (TextView) findViewById(R.id.enroll_cost);
        enroll_sure_btn = (Button) findViewById(R.id.enroll_sure_btn);
    }

    /**
     * The progress dialog is shown after the request is started; the request's callback, which
     * runs later on the main thread, dismisses it.
     */
    @Override
    protected void processLogic(Bundle savedInstanceState) {
        // 初始化微信支付
        api = WXAPIFactory.createWXAPI(this, "YOUR_WX_APP_ID", false);

        // 验证报名状态
        enrollCheck();
        showProcessDialog();
    }

    @Override
    protected void setListener() {
        enroll_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        enroll_sex.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // 隐藏键盘
                hideSoftInput();
                // 显示选择窗
                showSexSelect();
            }
        });
        enroll_sure_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The button text acts as the enrollment state: enrollCheck writes "已成功报名" when
                // the user is already enrolled, and then clicks do nothing.
                if (enroll_sure_btn.getText().toString().equals("确认报名")) {
                    // 信息输入限制
                    if (isInputCorrect()) {
                        // 上传报名信息
                        enrollJoin(view);
                        showProcessDialog();
                    }
                }
            }
        });
    }

    /**
     * 显示性别选择
     */
    private void showSexSelect() {
        // Builds a transparent-themed dialog from pop_sex_select with two radio buttons and a
        // confirm button.
        AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.Theme_Transparent);
        View dialogView = Dialog.getView(this, R.layout.pop_sex_select);

        // 性别选择组
        RadioGroup pop_rg = (RadioGroup) dialogView.findViewById(R.id.pop_rb_group);
        // 性别单选按钮
        RadioButton pop_rb_male = (RadioButton) dialogView.findViewById(R.id.pop_rb_male);
        RadioButton pop_rb_female = (RadioButton) dialogView.findViewById(R.id.pop_rb_female);
        // 确定按钮
        Button pop_sure_btn = (Button) dialogView.findViewById(R.id.pop_sure_btn);

        builder.setView(dialogView);
        final AlertDialog alertDialog = builder.create();

        alertDialog.show();

        // 初始化性别
        if (mSex.equals("2")) {
            pop_rb_female.setChecked(true);
            mSex = "2";
            mCost = mIntent.getStringExtra(KEY_GIRL_COST);
        } else {
            pop_rb_male.setChecked(true);
            mSex = "1";
            mCost = mIntent.getStringExtra(KEY_BOY_COST);
        }
        // 选择组点击事件
        pop_rg.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup radioGroup, int checkedId) {
                // Each radio change updates both the sex code and its matching fee, so the two
                // never disagree.
                switch (checkedId) {
                    case R.id.pop_rb_male:
                        mSex = "1";
                        mCost = mIntent.getStringExtra(KEY_BOY_COST);
                        break;
                    case R.id.pop_rb_female:
                        mSex = "2";
                        mCost = mIntent.getStringExtra(KEY_GIRL_COST);
                        break;
                }
            }
        });
        // 确定点击事件
        pop_sure_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // 显示选择的性别
                if (mSex.equals("1")) {
                    enroll_sex.setText("男");
                    enroll_sex.setTextColor(getResources().getColor(R.color.sex_male));
                } else if (mSex.equals("2")) {
                    enroll_sex.setText("女");
                    enroll_sex.setTextColor(getResources().getColor(R.color.sex_female));
                }
                // 显示所需费用
                enroll_cost.setText(mCost + "元");
                if (alertDialog != null)
                    alertDialog.dismiss();
            }
        });
    }

    // 报名信息检查
    private boolean isInputCorrect() {
        // Checks run in order and only the first failure is reported. For example, a 10-character
        // mobile like "1380013800" gets "手机号输入有误", and the sex check is never reached.
        if (enroll_name_input.getText().toString().equals("")) {
            showToast("请输入您的真实姓名");
        } else if (enroll_mobile_input.getText().toString().equals("")) {
            showToast("请输入您的手机号");
        } else if (enroll_mobile_input.getText().toString().length() != 11) {
            showToast("手机号输入有误");
        } else if (mSex.equals("")) {
            showToast("请选择您的性别");
        } else {
            return true;
        }
        return false;
    }

    /////////////// 报名检验 ///////////////

    // 报名前先验证是否可以报名
    private void enrollCheck() {
        // Sends the banner id with the user credentials; the server's answer decides the confirm
        // button's text and background.
        Map<String,String> map = new HashMap<>();
        map.put("u_id", sharedPreferences.getString("user_id", ""));
        map.put("token", sharedPreferences.getString("user_token", ""));
        map.put("id", mIntent.getStringExtra(KEY_BANNER_ID));

        RetrofitManager.getInstance().createReq(ApiServer.class).enrollCheck(map)
                .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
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
                // The data is a Gson-parsed JSON object, so the map is read by key. A can_enlist
                // of "2" greys out the button, and any other value enables it; a non-success
                // status leaves the button unchanged.
                if (response.getStatus().equals("success")) {
                    LinkedTreeMap map = (LinkedTreeMap) response.getData();
                    String is_enroll = (String) map.get("can_enlist");
                    if (is_enroll.equals("2")) {
                        enroll_sure_btn.setText("已成功报名");
                        enroll_sure_btn.setBackgroundResource(R.drawable.bg_rourec_graye2);
                    } else {
                        enroll_sure_btn.setText("确认报名");
                        enroll_sure_btn.setBackgroundResource(R.drawable.bg_rourec_main);
                    }
                }
                dismissProcessDialog();
            }
        });
    }

    /////////////// 报名上传 ///////////////

    // 报名信息上传
    private void enrollJoin(final View view) {
        // Name and mobile are trimmed before sending, although isInputCorrect checked the
        // untrimmed text; the fee sent is the one tied to the chosen sex.
        Map<String,String> map = new HashMap<>();
        map.put("u_id", sharedPreferences.getString("user_id", ""));
        map.put("token", sharedPreferences.getString("user_token", ""));
        map.put("sex", mSex);
        map.put("mobile", enroll_mobile_input.getText().toString().trim());
        map.put("name", enroll_name_input.getText().toString().trim());
        map.put("money", mCost);
        map.put("id", mIntent.getStringExtra(KEY_BANNER_ID));

        RetrofitManager.getInstance().createReq(ApiServer.class).enrollJoin(map)
                .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io()).subscribe(new Subscriber<EnrollEntity>() {
            @Override
            public void onCompleted() {

            }

            @Override
            public void onError(Throwable e) {
                dismissProcessDialog();
            }

            @Override
            public void onNext(EnrollEntity response) {
                if (response.getStatus().equals("success")) {

                    // Stores the order handle for all later payment calls, then offers every
                    // payment method, including the balance.
                    oId = response.getData().getId();
                    oType = response.getData().getType();
                    showPayWay(view, true);

                }
                dismissProcessDialog();
            }
        });
    }

    // 显示支付方式
    private void showPayWay(final View view, boolean hasYuePay) {
        // hasYuePay controls whether the balance option is offered; it is false when the chooser
        // is shown again after a low-balance refusal. The chooser reports its choice as the key
        // "yue", "weixin" or "zhifu".
        PayWayPop.getInstance().with(this, hasYuePay).showPayPop(view, new OnPayWayClick() {
            @Override
            public void sureOnClick(String payWay) {
                // 余额支付
                if (payWay.equals("yue")) {
                    checkYuePay(view);
                }
                // 微信支付
                if (payWay.equals("weixin")) {
                    wxPay();
                    showProcessDialog();
                }
                // 支付宝支付
                if (payWay.equals("zhifu")) {
                    zfPay();
                    showProcessDialog();
                }
            }
        });
    }

    // 检查余额是否充足，是否设置支付密码
    private void checkYuePay(final View view) {
        // Asks the server whether the balance can pay this order. If it can, the password pad
        // opens only when the stored is_set flag is "1"; otherwise the user is offered the
        // password-setup screen, opened with source "zfset".
        Map<String,String> map = new HashMap<>();
        map.put("u_id", sharedPreferences.getString("user_id", ""));
        map.put("token", sharedPreferences.getString("user_token", ""));
        map.put("id", oId);
        map.put("type", oType);

        RetrofitManager.getInstance().createReq(ApiServer.class).checkYuePay(map).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread()).subscribeOn(Schedulers.io())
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

                            if (sharedPreferences.getString("is_set", "").equals("1")) {
                                // 显示支付密码框
                                showPayKeyboard(view);
                            } else {
                                Dialog.showDialog(EnrollActivity.this, "您还未设置支付密码，请前往设置", null,
                                        new iDialogConfirmListener() {
                                            @Override
                                            public void onClick() {
                                                Intent intent = new Intent(EnrollActivity.this, PayPassSetActivity.class);
                                                intent.putExtra("source", "zfset");
                                                startActivity(intent);
                                            }
                                        });
                            }

                        } else {
                            // On failure the data is a status code string; only "404" (low
                            // balance) gets a response, which reopens the chooser without the
                            // balance option, and other codes are ignored.
                            if (((String) response.getData()).equals("404")) {
                                Dialog.showDialog(EnrollActivity.this, "账户余额不足，是否换为其他支付方式", null,
                                        new iDialogConfirmListener() {
                                            @Override
                                            public void onClick() {
                                                showPayWay(view, false);
                                            }
                                        });
                            }
                        }
                        dismissProcessDialog();
                    }
                });
    }

    private void showPayKeyboard(final View view) {
        // The password is hashed with MD5 before being sent. If hashing throws, nothing is sent
        // and no progress dialog is shown.
        PayPassPop.getInstance().with(this).showPayPop(view, new OnPayKeyClick() {
            @Override
            public void sureOnClick(String payPass) {
                try {
                    yuePay(MD5.getMD5(payPass));
                    showProcessDialog();
                } catch (InvalidKeyException e) {
                    e.printStackTrace();
                } catch (NoSuchAlgorithmException e) {
                    e.printStackTrace();
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void cancelOnClick() {

            }
        });
    }

    /**
     * A success shows a toast and closes the screen. Failure codes 402, 403 and 404 map to wrong
     * password, missing order and low balance; any other code shows nothing.
     */
    private void yuePay(String payPassMd5) {
        Map<String,String> map = new HashMap<>();
        map.put("u_id", sharedPreferences.getString("user_id", ""));
        map.put("token", sharedPreferences.getString("user_token", ""));
        map.put("id", oId);
        map.put("type", oType);
        map.put("payword", payPassMd5);

        RetrofitManager.getInstance().createReq(ApiServer.class).yuePay(map).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread()).subscribeOn(Schedulers.io())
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
                            showToast("报名成功");
                            finish();
                        } else {
                            String status = (String) response.getData();
                            if (status.equals("402")) {
                                showToast("支付密码错误");
                            }
                            if (status.equals("403")) {
                                showToast("订单不存在");
                            }
                            if (status.equals("404")) {
                                showToast("余额不足");
                            }
                        }
                        dismissProcessDialog();
                    }
                });
    }

    // 微信支付请求
    private void wxPay() {
        // payway "1" asks the server for WeChat prepay data for this order. The payment result is
        // not handled here, because confirmation happens in onResume after the user returns.
        Map<String,String> map = new HashMap<>();
        map.put("u_id", sharedPreferences.getString("user_id", ""));
        map.put("token", sharedPreferences.getString("user_token", ""));
        map.put("id", oId);
        map.put("type", oType);
        map.put("payway", "1");

        RetrofitManager.getInstance().createReq(ApiServer.class).wxPay(map).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread()).subscribeOn(Schedulers.io())
                .subscribe(new Subscriber<EnrollEntity>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        dismissProcessDialog();
                    }

                    @Override
                    public void onNext(EnrollEntity response) {
                        // This callback checks the WeChat return_code inside the data rather than
                        // the response status.
                        if (response.getData().getReturn_code().equals("SUCCESS")) {

                            /**
                             * 获取时间戳
                             */
                            Long timeStamp = System.currentTimeMillis() / 1000;
                            PayReq req = new PayReq();
                            // 微信appID
                            req.appId = response.getData().getAppid();
                            // 商户号
                            req.partnerId = response.getData().getMch_id();
                            // 预支付信息
                            req.prepayId = response.getData().getPrepay_id();
                            // 随机码
                            req.nonceStr = response.getData().getNonce_str();
                            // 时间戳
                            req.timeStamp = String.valueOf(timeStamp);
                            // 写死的
                            req.packageValue = "Sign=WXPay";
                            // 微信签名
                            req.sign = response.getData().getSign();

                            // 发送支付请求至微信
                            api.sendReq(req);
                        } else {
                            Log.e("TAG", "返回错误:" + response.getData().getReturn_msg());
                        }
                        dismissProcessDialog();
                    }
                });
    }

    /**
     * Value of msg.what that marks Alipay result messages posted from the payment thread.
     */
    private static final int SDK_PAY_FLAG = 1;

    @SuppressLint("HandlerLeak")
    private Handler mHandler = new Handler() {
        @SuppressWarnings("unused")
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case SDK_PAY_FLAG: {
                    @SuppressWarnings("unchecked")
                    AliPayResult payResult = new AliPayResult((Map<String, String>) msg.obj);
                    // 支付宝返回此次支付结果及加签，建议对支付宝签名信息拿签约时支付宝提供的公钥做验签
                    String resultInfo = payResult.getResult();
                    String resultStatus = payResult.getResultStatus();
                    // 判断resultStatus 为9000则代表支付成功
                    if (TextUtils.equals(resultStatus, "9000")) {
                        // 该笔订单是否真实支付成功，需要依赖服务端的异步通知。
                        checkOtherPay();
                    } else {
                        // 该笔订单真实的支付结果，需要依赖服务端的异步通知。
                        showToast("支付失败");
                    }
                    break;
                }
                default:
                    break;
            }
        }
    };

    /**
     * Uses the same endpoint as wxPay with payway "2"; for this payment way the returned sign
     * field carries the order string passed to Alipay.
     */
    private void zfPay() {
        Map<String,String> map = new HashMap<>();
        map.put("u_id", sharedPreferences.getString("user_id", ""));
        map.put("token", sharedPreferences.getString("user_token", ""));
        map.put("id", oId);
        map.put("type", oType);
        map.put("payway", "2");

        RetrofitManager.getInstance().createReq(ApiServer.class).wxPay(map).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread()).subscribeOn(Schedulers.io())
                .subscribe(new Subscriber<EnrollEntity>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        dismissProcessDialog();
                    }

                    @Override
                    public void onNext(EnrollEntity response) {
                        if (response.getStatus().equals("success")) {

                            // Turns HTML-escaped ampersands back into plain ones; for example,
                            // "a=1&amp;b=2" becomes "a=1&b=2".
                            final String sign = response.getData().getSign().replace("&amp;", "&");

                            // payV2 blocks until the Alipay flow ends, so it runs on a new thread,
                            // and its result map is posted back through mHandler.
                            Runnable payRunnable = new Runnable() {
                                @Override
                                public void run() {
                                    PayTask alipay = new PayTask(EnrollActivity.this);
                                    Map<String, String> result = alipay.payV2(sign, true);
                                    Message msg = new Message();
                                    msg.what = SDK_PAY_FLAG;
                                    msg.obj = result;
                                    mHandler.sendMessage(msg);
                                }
                            };
                            Thread payThread = new Thread(payRunnable);
                            payThread.start();
                        }
                        dismissProcessDialog();
                    }
                });
    }

    /**
     * 支付后，向服务器请求真正支付成功结果
     */
    private void checkOtherPay() {
        // Asks the server for the real payment state of oId/oType. On success the screen shows a
        // toast and closes; otherwise it stays open with no message.
        Map<String,String> map = new HashMap<>();
        map.put("u_id", sharedPreferences.getString("user_id", ""));
        map.put("token", sharedPreferences.getString("user_token", ""));
        map.put("id", oId);
        map.put("type", oType);

        RetrofitManager.getInstance().createReq(ApiServer.class).checkOtherPay(map).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread()).subscribeOn(Schedulers.io())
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

                            showToast("报名成功");
                            finish();

                        }
                        dismissProcessDialog();
                    }
                });
    }

    // 隐藏键盘
    private void hideSoftInput() {
        // Hides the keyboard only when some view holds focus, since the window token is taken from
        // that view.
        InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        View focusView = getCurrentFocus();
        if (imm.isActive() && focusView != null) {
            //隐藏软键盘
            imm.hideSoftInputFromWindow(focusView.getWindowToken(), 0);
        }
    }

}
