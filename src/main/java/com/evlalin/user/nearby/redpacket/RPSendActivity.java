/*
 * Creates a red-packet order and then pays for it by account balance, WeChat Pay or Alipay. The
 * amount and count fields are clamped as the user types, and the send button posts them to the
 * server. The server returns an order id and type; these are kept in oId and oType and sent with
 * every later payment and check request. Balance payment first asks the server whether it may
 * proceed, then takes the pay password from a keyboard popup and submits its MD5 hash. WeChat and
 * Alipay payments hand off to their SDKs, and the result is confirmed through checkOtherPay, which
 * finishes the activity on success.
 */
package com.evlalin.user.nearby.redpacket;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.evlalin.user.R;
import com.evlalin.user.discover.banner.EnrollEntity;
import com.evlalin.user.main.BaseActivity;
import com.evlalin.user.main.MyContext;
import com.evlalin.user.okhttp.ApiServer;
import com.evlalin.user.okhttp.BaseResponse;
import com.evlalin.user.okhttp.RetrofitManager;
import com.evlalin.user.personal.setting.PayPassSetActivity;
import com.evlalin.user.util.AliPayResult;
import com.evlalin.user.util.CashierInputFilter;
import com.evlalin.user.util.MD5;
import com.evlalin.user.util.Validator;
import com.evlalin.user.util.dialog.Dialog;
import com.evlalin.user.util.dialog.iDialogConfirmListener;
import com.evlalin.user.util.paykeybord.OnPayKeyClick;
import com.evlalin.user.util.paykeybord.OnPayWayClick;
import com.evlalin.user.util.paykeybord.PayPassPop;
import com.evlalin.user.util.paykeybord.PayWayPop;
import com.alipay.sdk.app.PayTask;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.io.UnsupportedEncodingException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.util.HashMap;
import java.util.Map;

import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * Screen for sending a red packet; BaseActivity calls initView, processLogic and setListener, and
 * this class fills in each step.
 */
public class RPSendActivity extends BaseActivity {

    private LinearLayout rp_back;
    private EditText rp_money_input;
    private EditText rp_count_input;
    private Button rp_send_btn;

    /**
     * Shared preferences that supply user_id and user_token for every request, and is_set for the
     * pay-password check.
     */
    private SharedPreferences sharedPreferences = MyContext.getInstance().getSharedPreferences();

    /**
     * WeChat API handle; it is created in processLogic and used only by wxPay, so processLogic
     * must run before any WeChat payment.
     */
    private IWXAPI api;
    /**
     * Empty until rpSend gets a successful reply; onResume treats an empty oId or oType as "no
     * order yet" and skips the payment check.
     */
    private String oId = "";
    private String oType = "";
    /**
     * onResume asks the server about the order only while this value is "wx".
     */
    private String payWay = "wx"; //默认使用微信支付
    /**
     * Message code the Alipay worker thread posts and mHandler matches on.
     */
    private static final int SDK_PAY_FLAG = 1;

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume once an order exists, including the return from the WeChat app
        // after api.sendReq. On the first launch oId is "" and nothing is sent.
        if(payWay.equals("wx")&&!oId.equals("")&&!oType.equals("")){
            checkOtherPay();
        }
    }

    @Override
    protected void initView(Bundle savedInstanceState) {
        setContentView(R.layout.activity_rp_send);

        // Level 19 is the first API level with translucent status and navigation bar flags.
        if (Build.VERSION.SDK_INT >= 19) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
        }

        rp_back = (LinearLayout) findViewById(R.id.rp_back);
        rp_money_input = (EditText) findViewById(R.id.rp_money_input);
        rp_count_input = (EditText) findViewById(R.id.rp_count_input);
        rp_send_btn = (Button) findViewById(R.id.rp_send_btn);
    }

    @Override
    protected void processLogic(Bundle savedInstanceState) {
        // The third argument is false, so the SDK does not check the WeChat app's signature.
        api = WXAPIFactory.createWXAPI(this, "WX_APP_ID_PLACEHOLDER", false);
        // The filter limits what can be typed into the amount field before the watcher below
        // clamps the value.
        InputFilter[] filters = {new CashierInputFilter()};
        rp_money_input.setFilters(filters);
    }

    @Override
    protected void setListener() {
        rp_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        rp_money_input.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Clamps the amount to the range 1 to 200. Typing "0.5" parses to 0.5, which is
                // below 1, so the text becomes "1.00"; "250" becomes "200.00". Each setText fires
                // this watcher again, but the new value is in range, so the second pass changes
                // nothing.
                if(!TextUtils.isEmpty(s.toString())){
                    double cost = Double.valueOf(s.toString());
                    if(cost<1) rp_money_input.setText("1.00");
                    if(cost>200) rp_money_input.setText("200.00");
                }
            }
        });

        rp_count_input.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                if(!TextUtils.isEmpty(s.toString())){
                    // The count is parsed as a double and clamped to 1 to 10. For example "0"
                    // becomes "1" and "15" becomes "10".
                    double cost = Double.valueOf(s.toString());
                    if(cost<1) rp_count_input.setText("1");
                    if(cost>10) rp_count_input.setText("10");
                }
            }
        });

        rp_send_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The progress dialog opens after the request is started; every onNext and onError
                // in rpSend dismisses it.
                if(isInputCorrect()) {
                    rpSend(v);
                    showProcessDialog();
                }
            }
        });
    }

    /*
     * 输入框输入判断
     */
    private boolean isInputCorrect(){
        // Checks only that both fields are non-empty, because the text watchers already keep the
        // values in range.
        boolean inputCorrect = false;
        if(Validator.isStringNULL(rp_money_input.getText().toString()))
            showToast("请输入红包金额");
        else if(Validator.isStringNULL(rp_count_input.getText().toString()))
            showToast("请输入红包个数");
        else{
            inputCorrect = true;
        }
        return inputCorrect;
    }

    /*
     * 发送红包   显示支付方式选择页面
     */
    private void rpSend(final View view) {
        // Creates the order on the server from the amount (mo_cost) and count (mo_num), sent as
        // trimmed strings.
        Map<String, String> map = new HashMap<>();
        map.put("u_id", sharedPreferences.getString("user_id", ""));
        map.put("token", sharedPreferences.getString("user_token", ""));
        map.put("mo_cost", rp_money_input.getText().toString().trim());
        map.put("mo_num", rp_count_input.getText().toString().trim());

        Observable<EnrollEntity> observable = RetrofitManager.getInstance().createReq(ApiServer.class).rpSend(map);
        observable.subscribeOn(Schedulers.io())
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
                // On success the order id and type are stored first, so the payment calls made
                // from the selector can use them. The balance option is shown. The dialog is
                // dismissed whatever the status.
                if (response.getStatus().equals("success")){
                    oId = response.getData().getId();
                    oType = response.getData().getType();
                    showPayWay(view,true);
                }
                dismissProcessDialog();
            }
        });
    }

    /*
     *显示支付方式选择页面
     */
    private void showPayWay(final View view,boolean yuePayShow){
        // When yuePayShow is false the selector hides the balance option. checkYuePay passes false
        // after the server reports a balance shortfall.
        PayWayPop.getInstance().with(this,yuePayShow).showPayPop(view, new OnPayWayClick() {
            @Override
            public void sureOnClick(String way) {
                // The balance path opens no progress dialog here; checkYuePay only dismisses one.
                if(way.equals("yue"))
                    checkYuePay(view);   //判断是否设置支付密码，以进行是否弹出支付键盘
                if(way.equals("zhifu")){
                    zfPay();
                    showProcessDialog();
                }
                if(way.equals("weixin")){
                    wxPay();
                    showProcessDialog();
                }
            }
        });
    }

    /*
     * 判断是否设置支付密码，以进行是否弹出支付键盘
     */
    private void checkYuePay(final View view) {
        // Asks the server whether this order can be paid from the balance before any password is
        // requested.
        Map<String, String> map = new HashMap<>();
        map.put("u_id", sharedPreferences.getString("user_id", ""));
        map.put("token", sharedPreferences.getString("user_token", ""));
        map.put("id", oId);
        map.put("type", oType);

        Observable<BaseResponse> observable = RetrofitManager.getInstance().createReq(ApiServer.class).checkYuePay(map);
        observable.subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread()).subscribeOn(Schedulers.io())
                .subscribe(new Subscriber<BaseResponse>() {
            @Override
            public void onCompleted() {
            }

            @Override
            public void onError(Throwable e) {
                Log.e("TAG", "e:" + e.toString());
                dismissProcessDialog();
            }

            @Override
            public void onNext(BaseResponse response) {
                if (response.getStatus().equals("success")) {
                    // An is_set preference of "1" means a pay password exists, so the keyboard is
                    // shown; any other value, including a missing one, leads to the setup prompt.
                    if(sharedPreferences.getString("is_set","").equals("1")){
                        //已设置支付密码  显示支付键盘
                        showPayKeyboard(view);
                    }else {
                        Dialog.showDialog(RPSendActivity.this, "您还未设置支付密码，请前往设置", null, new iDialogConfirmListener() {
                            @Override
                            public void onClick() {
                                // The "zfset" source extra is passed to the pay-password setup
                                // screen.
                                Intent intent = new Intent(RPSendActivity.this,PayPassSetActivity.class);
                                intent.putExtra("source","zfset");
                                startActivity(intent);
                            }
                        });
                    }
                } else {
                    // On failure the data field is cast to a String error code.
                    String msg = (String) response.getData();
                    // Code "404" shows the shortfall dialog, and confirming it reopens the
                    // selector without the balance option. Other codes show nothing.
                    if(msg.equals("404")){
                        Dialog.showDialog(RPSendActivity.this, "账户余额不足，是否换为其他支付方式", null, new iDialogConfirmListener() {
                            @Override
                            public void onClick() {
                                showPayWay(view,false);  //重新调起支付方式选择页面 隐藏余额选项
                            }
                        });
                    }
                }
                dismissProcessDialog();
            }
        });
    }

    /*
     *显示支付密码键盘
     */
    private void showPayKeyboard(View view){
        // The keyboard popup returns the typed password through sureOnClick; cancelling does
        // nothing.
        PayPassPop.getInstance().with(this).showPayPop(view, new OnPayKeyClick() {
            @Override
            public void sureOnClick(String value) {

                try {
                    // Only the MD5 hash of the password goes to the server. If hashing throws, the
                    // trace is printed, no request is sent and no dialog is opened.
                    yuePay(MD5.getMD5(value));
                    showProcessDialog();
                }catch (InvalidKeyException e){
                    e.printStackTrace();
                }catch (NoSuchAlgorithmException e) {
                    e.printStackTrace();
                }catch (UnsupportedEncodingException e){
                    e.printStackTrace();
                }

            }

            @Override
            public void cancelOnClick() {
            }
        });
    }

    /*
     * 余额支付
     */
    private void yuePay(String pass) {
        // Pays the order from the balance; payword carries the hashed password.
        Map<String, String> map = new HashMap<>();
        map.put("u_id", sharedPreferences.getString("user_id", ""));
        map.put("token", sharedPreferences.getString("user_token", ""));
        map.put("id",oId);
        map.put("type",oType);
        map.put("payword",pass);

        Observable<BaseResponse> observable = RetrofitManager.getInstance().createReq(ApiServer.class).yuePay(map);
        observable.subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread()).subscribeOn(Schedulers.io())
                .subscribe(new Subscriber<BaseResponse>() {
            @Override
            public void onCompleted() {
            }

            @Override
            public void onError(Throwable e) {
                Log.e("TAG", "e:" + e.toString());
                dismissProcessDialog();
            }

            @Override
            public void onNext(BaseResponse response) {
                // Logs the raw data before the status check, so it runs for success and error
                // replies alike.
                Log.e("TAG", "data:"+response.getData().toString());
                // On success the activity closes without calling checkOtherPay, since this reply
                // already confirms payment.
                if (response.getStatus().equals("success")) {
                    showToast("成功发红包");
                    finish();
                } else {
                    // Known codes map to toasts: "402" wrong password, "403" order not found,
                    // "404" insufficient balance. Any other code shows nothing.
                    String msg = (String) response.getData();
                    if(msg.equals("402"))
                        showToast("支付密码错误");
                    if(msg.equals("403"))
                        showToast("订单不存在");
                    if(msg.equals("404"))
                        showToast("余额不足");
                }
                dismissProcessDialog();
            }
        });
    }

     /*
      * 微信支付接口
      */
    private void wxPay(){
        // Asks the server to prepare a WeChat payment; payway "1" selects WeChat, and zfPay uses
        // "2" for Alipay.
        Map<String, String> map = new HashMap<>();
        map.put("u_id", sharedPreferences.getString("user_id", ""));
        map.put("token", sharedPreferences.getString("user_token", ""));
        map.put("id", oId);
        map.put("type", oType);
        map.put("payway","1");

        Observable<EnrollEntity> observable = RetrofitManager.getInstance().createReq(ApiServer.class).wxPay(map);
        observable.subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread()).subscribeOn(Schedulers.io())
                .subscribe(new Subscriber<EnrollEntity>() {
            @Override
            public void onCompleted() {
            }

            @Override
            public void onError(Throwable e) {
                Log.e("TAG", "e="+e.toString());
                dismissProcessDialog();
            }

            @Override
            public void onNext(EnrollEntity response) {
                // Success is read from the data's return_code field, not from the response status
                // used by the other calls.
                if(response.getData().getReturn_code().equals("SUCCESS")) {
                    // The timestamp is sent in seconds: currentTimeMillis 1700000000123 divided by
                    // 1000 gives 1700000000.
                    long timeStamp = System.currentTimeMillis()/1000;
                    PayReq req = new PayReq();
                    // The app id, merchant id, prepay id, nonce and sign all come from the server
                    // reply; only the timestamp and package value are set locally.
                    req.appId =  response.getData().getAppid();
                    req.partnerId = response.getData().getMch_id();
                    req.prepayId = response.getData().getPrepay_id();
                    req.nonceStr = response.getData().getNonce_str();
                    req.timeStamp = timeStamp + "";
                    req.packageValue = "Sign=WXPay";
                    req.sign = response.getData().getSign();
                    // Control passes to the WeChat app. The result is not delivered here; it is
                    // confirmed when onResume runs checkOtherPay.
                    api.sendReq(req); //带SDK自行跳转
                }else{
                    Log.e("TAG", "返回错误:"+response.getData().getReturn_msg());
                }
                dismissProcessDialog();
            }
        });
    }

    /*
     * 支付宝支付接口
     */
    private void zfPay(){
        // Asks the server for a signed Alipay order string; payway "2" selects Alipay.
        Map<String, String> map = new HashMap<>();
        map.put("u_id", sharedPreferences.getString("user_id", ""));
        map.put("token", sharedPreferences.getString("user_token", ""));
        map.put("id", oId);
        map.put("type", oType);
        map.put("payway","2");

        Observable<EnrollEntity> observable = RetrofitManager.getInstance().createReq(ApiServer.class).aliPay(map);
        observable.subscribeOn(Schedulers.io())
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
                    // HTML-escaped ampersands in the returned string are turned back into plain
                    // "&" before it is passed to the SDK.
                    final String sign = response.getData().getSign().replace("&amp;","&");

                    Runnable payRunnable = new Runnable() {//构造一个Runnable
                        @Override
                        public void run() {
                            PayTask alipay = new PayTask(RPSendActivity.this);
                            // payV2 blocks until the Alipay flow ends, so it runs on the worker
                            // thread started below; true asks the SDK to show its loading view.
                            Map<String, String> result = alipay.payV2(sign, true);
                            Log.e("TAG", "msg:" + result.toString());

                            Message msg = new Message();
                            msg.what = SDK_PAY_FLAG;
                            msg.obj = result;
                            // mHandler was created on the main thread, so the result is handled on
                            // the UI thread.
                            mHandler.sendMessage(msg);//发送一个消息到消息队列
                        }
                    };
                    Thread payThread = new Thread(payRunnable);//在子线程中启动Thread
                    payThread.start();
                }
                // The dialog is dismissed once the thread starts, before the Alipay result
                // arrives.
                dismissProcessDialog();
            }
        });
    }

    /*
     * 判断微信/支付宝是否支付成功
     */
    private void checkOtherPay() {
        // Asks the server whether the current order has been paid; it is used after both WeChat
        // and Alipay.
        Map<String, String> map = new HashMap<>();
        map.put("u_id", sharedPreferences.getString("user_id", ""));
        map.put("token", sharedPreferences.getString("user_token", ""));
        map.put("id", oId);
        map.put("type", oType);

        Observable<BaseResponse> observable = RetrofitManager.getInstance().createReq(ApiServer.class).checkOtherPay(map);
        observable.subscribeOn(Schedulers.io())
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
                // A non-success reply is silent, and the next onResume repeats the check while
                // payWay is "wx" and an order exists.
                if (response.getStatus().equals("success")) {
                    showToast("成功发红包");
                    finish();
                }
                dismissProcessDialog();
            }
        });
    }

    /*
     * 支付宝支付
     */
    @SuppressLint("HandlerLeak")
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Only SDK_PAY_FLAG messages are handled; any other code is ignored.
            switch (msg.what) {
                case SDK_PAY_FLAG: {
                    // AliPayResult reads the status and result text out of the map that payV2
                    // returned.
                    AliPayResult payResult = new AliPayResult((Map<String, String>) msg.obj);
                    String resultInfo = payResult.getResult();
                    String resultStatus = payResult.getResultStatus();
                    // 判断resultStatus 为9000则代表支付成功
                    if (TextUtils.equals(resultStatus, "9000")) {
                        // A successful SDK status is confirmed with the server before the activity
                        // reports success. Any other status shows a failure toast and leaves the
                        // order unpaid.
                        checkOtherPay();
                    } else {
                        showToast("支付失败");
                    }
                    break;
                }
                default:
                    break;
            }
        }
    };

}
