/*
 * Lets a logged-in user enter an amount and a remark and send a red packet to the user whose id
 * arrives in the "uid" intent extra. Pressing send makes rpSend create an order on the server, and
 * its id and type are kept in oId and oType for every later payment call. A pay-way popup then
 * leads to one of three paths: a balance check, a password keyboard and yuePay; wxPay, confirmed
 * by checkOtherPay in onResume; or zfPay, which runs Alipay on a worker thread and passes the
 * result through mHandler to checkOtherPay. Each request sends the user id and token from shared
 * preferences, delivers its result on the main thread and closes the progress dialog shown before
 * it.
 */
package com.evlalin.user.nearby.redpacket;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.DialogInterface;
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
import com.evlalin.user.login.LoginActivity;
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

import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class RPDouActivity extends BaseActivity {

    /**
     * Launch intent, kept so rpSend can read the recipient id from its KEY_PERSON_ID extra when
     * the order is created.
     */
    private Intent paramIntent;
    /**
     * Extra key under which the starting intent passes the recipient's user id.
     */
    public static final String KEY_PERSON_ID = "uid";
    private LinearLayout rp_back;
    private EditText rp_money_input;
    private EditText rp_remark_input;
    private Button rp_send_btn;
    /**
     * Read for the login flag "is_login", the credentials "user_id" and "user_token", and
     * "is_set", which tells whether a payment password exists.
     */
    private SharedPreferences sharedPreferences = MyContext.getInstance().getSharedPreferences();
    /**
     * Order id, and oType below it the order type, both returned by rpSend; they stay empty until
     * an order is created, and every payment and check request sends them.
     */
    private String oId = "";
    private String oType = "";
    /**
     * WeChat API handle created in processLogic; wxPay uses it to hand the prepared payment
     * request to WeChat.
     */
    private IWXAPI api;
    /**
     * Compared in onResume to decide whether coming back to this screen should trigger a payment
     * check.
     */
    private String payWay = "wx";
    /**
     * Message code for Alipay results; zfPay posts the literal 1, which must equal this value for
     * handleMessage to act on it.
     */
    private static final int SDK_PAY_FLAG = 1;//支付宝回调flag

    @SuppressLint("HandlerLeak")
    private Handler mHandler= new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case SDK_PAY_FLAG: {
                    @SuppressWarnings("unchecked")
                    AliPayResult payResult = new AliPayResult((Map<String, String>) msg.obj);
                    payResult.getResult();
                    String resultStatus = payResult.getResultStatus();
                    // 判断resultStatus 为9000则代表支付成功
                    if (TextUtils.equals(resultStatus, "9000")) {
                        // 向服务端确认支付结果
                        checkOtherPay();
                    } else {
                        showToast("\u652f\u4ed8\u5931\u8d25");
                    }
                    break;
                }
                default:
                    break;
            }
        };
    };

    /**
     * 回调
     */
    @Override
    protected void onResume() {
        // Runs on every resume, including the return from the WeChat app after wxPay; requiring
        // both order fields keeps it from querying before rpSend has stored an order.
        super.onResume();
        if(payWay.equals("wx")&&!oId.equals("")&&!oType.equals("")){
            checkOtherPay();
        }
    }

    @Override
    protected void initView(Bundle savedInstanceState) {
        setContentView(R.layout.activity_rp_dou);
        // The translucent status and navigation bar flags exist from API 19 on, hence the version
        // check.
        if (Build.VERSION.SDK_INT >= 19) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
        }

        // Kept for rpSend; views are bound here and used by processLogic and setListener.
        paramIntent = getIntent();
        rp_back = findViewById(R.id.rp_back);
        rp_money_input = findViewById(R.id.rp_money_input);
        rp_remark_input = findViewById(R.id.rp_remark_input);
        rp_send_btn = findViewById(R.id.rp_send_btn);
    }

    @Override
    protected void processLogic(Bundle savedInstanceState) {
        api = WXAPIFactory.createWXAPI(this, "WX_APP_ID_PLACEHOLDER", false);
        // The amount field gets a CashierInputFilter; the range limits are applied separately by
        // the text watcher in setListener.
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
            public void beforeTextChanged(CharSequence s, int start, int count, int after){}

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count){}

            @Override
            public void afterTextChanged(Editable s) {
                // Empty text is skipped so that clearing the field does not try to parse. Values
                // below 1 become 1.00 and values above 200 become 200.00; for example, typing 250
                // gives cost 250 > 200, so the text is replaced with 200.00. setText runs this
                // watcher again, and because the replacement lies inside the range, the second
                // pass leaves it unchanged.
                if(!TextUtils.isEmpty(s.toString())){
                    double cost =Double.valueOf(s.toString());
                    if(cost<1){
                        rp_money_input.setText("1.00");
                    }
                    if(cost>200){
                        rp_money_input.setText("200.00");
                    }
                }
            }
        });

        rp_send_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only the exact stored value "logined" counts as signed in; any other value,
                // including a missing key, opens the login prompt instead.
                if (sharedPreferences.getString("is_login", "").equals("logined")) {
                    if (isInputCorrect()) {
                        // rpSend's callbacks are delivered through the main thread after this
                        // click handler returns, so the dialog shown on the next line is already
                        // up when they dismiss it.
                        rpSend(v);
                        showProcessDialog();
                    }
                } else {
                    toLogin();
                }
            }
        });
    }

    /**
     * Only checks that an amount was entered; the range is kept by the text watcher, and the
     * remark may be empty.
     */
    private boolean isInputCorrect(){
        if(Validator.isStringNULL(rp_money_input.getText().toString())){
            showToast("\u8bf7\u8f93\u5165\u7ea2\u5305\u91d1\u989d");
            return false;
        }
        return true;
    }

    /**
     * Creates the red packet order from the amount, the remark and the recipient id, all read at
     * click time. On a "success" status, the returned id and type go into oId and oType, and the
     * pay-way popup opens anchored at view with the balance option allowed. Any other status, or
     * an error, only closes the progress dialog.
     */
    private void rpSend(final View view){
        Map<String, String> map = new HashMap<>();
        map.put("u_id", sharedPreferences.getString("user_id", ""));
        map.put("token", sharedPreferences.getString("user_token", ""));
        map.put("mo_cost", rp_money_input.getText().toString().trim());
        map.put("u_toid", paramIntent.getStringExtra(KEY_PERSON_ID));
        map.put("mo_detail", rp_remark_input.getText().toString().trim());
        RetrofitManager.getInstance().createReq(ApiServer.class)
                .rpDou(map)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe(new Subscriber<EnrollEntity>() {
                    @Override
                    public void onCompleted(){

                    }

                    @Override
                    public void onError(Throwable e){
                        dismissProcessDialog();
                    }

                    @Override
                    public void onNext(EnrollEntity response) {
                        if(response.getStatus().equals("success")){
                            oId = response.getData().getId();
                            oType = response.getData().getType();
                            showPayWay(view,true);
                        }
                        dismissProcessDialog();
                    }
                });
    }

    /**
     * hasYuePay is passed to PayWayPop; the insufficient-balance path calls this method again with
     * false. The key "yue" starts the balance check, "zhifu" starts Alipay and "weixin" starts
     * WeChat, while any other key does nothing.
     */
    private void showPayWay(final View view,boolean hasYuePay){
        PayWayPop.getInstance()
                .with(this,hasYuePay)
                .showPayPop(view, new OnPayWayClick() {
                    @Override
                    public void sureOnClick(String way) {
                        if(way.equals("yue")){
                            checkYuePay(view);
                        }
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

    /**
     * 余额付款
     * @param view
     */
    private void checkYuePay(final View view){
        // Asks the server whether the stored order can be paid from the balance before any
        // password is requested.
        Map<String, String> map = new HashMap<>();
        map.put("u_id", sharedPreferences.getString("user_id", ""));
        map.put("token", sharedPreferences.getString("user_token", ""));
        map.put("id", oId);
        map.put("type", oType);
        RetrofitManager.getInstance().createReq(ApiServer.class)
                .checkYuePay(map)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe(new Subscriber<BaseResponse>() {
                    @Override
                    public void onCompleted(){

                    }

                    @Override
                    public void onError(Throwable e){
                        Log.e("TAG","e:"+e.toString());
                        dismissProcessDialog();
                    }

                    @Override
                    public void onNext(BaseResponse response) {
                        if(response.getStatus().equals("success")){
                            if(sharedPreferences.getString("is_set", "").equals("1")){//已设置支付密码
                                showPayKeyboard(view);
                            }else{
                                // With no payment password set, confirming this dialog opens
                                // PayPassSetActivity with source "zfset" instead of the keyboard.
                                Dialog.showDialog(RPDouActivity.this, "\u60a8\u8fd8\u672a\u8bbe\u7f6e\u652f\u4ed8\u5bc6\u7801\uff0c\u8bf7\u524d\u5f80\u8bbe\u7f6e", null, new iDialogConfirmListener() {
                                    @Override
                                    public void onClick() {
                                        Intent intent = new Intent(RPDouActivity.this, PayPassSetActivity.class);
                                        intent.putExtra("source","zfset");
                                        startActivity(intent);
                                    }
                                });
                            }
                        }else{
                            // On failure, data is read as a String code; "404" offers to reopen
                            // the pay-way popup with hasYuePay false, and any other code only
                            // closes the progress dialog.
                            if(((String) response.getData()).equals("404")){//余额不足
                                Dialog.showDialog(RPDouActivity.this, "\u8d26\u6237\u4f59\u989d\u4e0d\u8db3\uff0c\u662f\u5426\u6362\u4e3a\u5176\u4ed6\u652f\u4ed8\u65b9\u5f0f", null, new iDialogConfirmListener() {
                                    @Override
                                    public void onClick() {
                                        showPayWay(view,false);
                                    }
                                });
                            }
                        }
                        // Runs after either branch, so the dialog closes whatever the server
                        // answered.
                        dismissProcessDialog();
                    }
                });
    }

    /**
     * 弹出支付键盘
     * @param view
     */
    private void showPayKeyboard(View view){
        // The typed password is MD5-hashed before yuePay sends it, so the request map carries only
        // the hash. If hashing throws any of the three checked exceptions, only the stack trace is
        // printed, and neither the payment nor the progress dialog starts.
        PayPassPop.getInstance()
                .with(this)
                .showPayPop(view, new OnPayKeyClick() {
                    @Override
                    public void sureOnClick(String password) {
                        try {
                            yuePay(MD5.getMD5(password));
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
     * 余额支付接口
     */
    private void yuePay(String pass){
        // Pays the stored order from the balance, with the hashed password under "payword".
        // Success shows a toast and closes the screen; the data codes "402", "403" and "404" each
        // map to their own toast, and any other code shows nothing.
        Map<String, String> map = new HashMap<>();
        map.put("u_id", sharedPreferences.getString("user_id", ""));
        map.put("token", sharedPreferences.getString("user_token", ""));
        map.put("id", oId);
        map.put("type", oType);
        map.put("payword", pass);
        RetrofitManager.getInstance().createReq(ApiServer.class)
                .yuePay(map)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe(new Subscriber<BaseResponse>() {
                    @Override
                    public void onCompleted(){

                    }

                    @Override
                    public void onError(Throwable e){
                        dismissProcessDialog();
                    }

                    @Override
                    public void onNext(BaseResponse response) {
                        if(response.getStatus().equals("success")){
                            showToast("\u6210\u529f\u53d1\u7ea2\u5305");
                            finish();
                        }else{
                            String code = (String)response.getData();
                            if(code.equals("402")){
                                showToast("\u652f\u4ed8\u5bc6\u7801\u9519\u8bef");
                            }
                            if(code.equals("403")){
                                showToast("\u8ba2\u5355\u4e0d\u5b58\u5728");
                            }
                            if(code.equals("404")){
                                showToast("\u4f59\u989d\u4e0d\u8db3");
                            }
                        }
                        dismissProcessDialog();
                    }
                });
    }

    /**
     * 微信支付
     */
    private void wxPay(){
        // Requests a WeChat prepay order for the stored order with payway "1"; zfPay uses "2" for
        // Alipay.
        Map<String, String> map = new HashMap<>();
        map.put("u_id", sharedPreferences.getString("user_id", ""));
        map.put("token", sharedPreferences.getString("user_token", ""));
        map.put("id", oId);
        map.put("type", oType);
        map.put("payway", "1");
        RetrofitManager.getInstance().createReq(ApiServer.class)
                .wxPay(map)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe(new Subscriber<EnrollEntity>() {
                    @Override
                    public void onCompleted(){

                    }

                    @Override
                    public void onError(Throwable e){
                        Log.e("TAG","e="+e.toString());
                        dismissProcessDialog();
                    }

                    @Override
                    public void onNext(EnrollEntity response) {
                        // Success here is read from data's return_code being "SUCCESS", not from
                        // the top-level status used elsewhere.
                        if(response.getData().getReturn_code().equals("SUCCESS")){
                            // Seconds since the epoch, taken on the device; for example,
                            // 1234567890123 ms / 1000 gives 1234567890, which is sent as the
                            // string "1234567890".
                            long timeStamp = System.currentTimeMillis() / 1000;
                            PayReq req = new PayReq();
                            req.appId = response.getData().getAppid();
                            req.partnerId = response.getData().getMch_id();
                            req.prepayId = response.getData().getPrepay_id();
                            req.nonceStr = response.getData().getNonce_str();
                            req.timeStamp = timeStamp + "";
                            // Fixed package value that the WeChat app payment request carries,
                            // next to the server-supplied sign.
                            req.packageValue = "Sign=WXPay";
                            req.sign = response.getData().getSign();
                            // Hands the request to WeChat; the outcome is not read here but is
                            // confirmed by checkOtherPay when onResume runs on return.
                            api.sendReq(req);
                        }else{
                            Log.e("TAG","\u8fd4\u56de\u9519\u8bef:"+response.getData().getReturn_msg());
                        }
                        // Called right after sendReq, so the dialog closes without waiting for
                        // WeChat.
                        dismissProcessDialog();
                    }
                });
    }

    /**
     * 调用支付宝支付
     */
    private void zfPay(){
        // Fetches a signed Alipay order string for the stored order, with payway "2", and runs it
        // through the Alipay SDK on a new thread.
        Map<String, String> map = new HashMap<>();
        map.put("u_id", sharedPreferences.getString("user_id", ""));
        map.put("token", sharedPreferences.getString("user_token", ""));
        map.put("id", oId);
        map.put("type", oType);
        map.put("payway", "2");
        RetrofitManager.getInstance().createReq(ApiServer.class)
                .aliPay(map)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe(new Subscriber<EnrollEntity>() {
                    @Override
                    public void onCompleted(){

                    }

                    @Override
                    public void onError(Throwable e){
                        dismissProcessDialog();
                    }

                    @Override
                    public void onNext(EnrollEntity response) {
                        if(response.getStatus().equals("success")){
                            // The order string comes back with "&amp;" escapes, which are turned
                            // back into "&" before payV2 reads it.
                            final String sign = response.getData().getSign().replace("&amp;","&");
                            Runnable payRunnable = new Runnable() {
                                @Override
                                public void run() {
                                    // 创建支付宝PayTask对象
                                    PayTask alipay = new PayTask(RPDouActivity.this);
                                    // 调用PayTask的payV2方法，传入需要请求的orderInfo信息
                                    Map<String, String> msg = alipay.payV2(sign, true);
                                    Log.e("TAG","msg:"+msg.toString());
                                    // 把支付结果交给mHandler处理
                                    Message m_msg = new Message();
                                    // The literal 1 equals SDK_PAY_FLAG, the only case
                                    // handleMessage acts on.
                                    m_msg.what = 1;
                                    m_msg.obj = msg;
                                    // The result map travels as msg.obj to mHandler, where status
                                    // "9000" leads to checkOtherPay and anything else shows a
                                    // failure toast.
                                    mHandler.sendMessage(m_msg);
                                }
                            };
                            // payV2会阻塞，在子线程中调用
                            Thread payThread = new Thread(payRunnable);
                            payThread.start();
                        }
                        // Reached as soon as the worker thread has started, not when payment ends,
                        // so the dialog closes while Alipay is still in front.
                        dismissProcessDialog();
                    }
                });
    }

    /**
     * Asks the server whether the stored order has been paid by WeChat or Alipay; it is called
     * from onResume and from the Alipay result handler. Success shows a toast and closes the
     * screen, while any other status only closes the dialog and leaves the user here.
     */
    private void checkOtherPay(){
        Map<String, String> map = new HashMap<>();
        map.put("u_id", sharedPreferences.getString("user_id", ""));
        map.put("token", sharedPreferences.getString("user_token", ""));
        map.put("id", oId);
        map.put("type", oType);
        RetrofitManager.getInstance().createReq(ApiServer.class)
                .checkOtherPay(map)
                .subscribeOn(Schedulers.io())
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
                            showToast("\u6210\u529f\u53d1\u7ea2\u5305");
                            finish();
                        }
                        dismissProcessDialog();
                    }
                });
    }

    /**
     * 去登录
     */
    private void toLogin(){
        // Shown instead of sending when the user is not logged in; the positive button opens
        // LoginActivity with an empty "source" extra, and both buttons dismiss the dialog.
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("\u63d0\u793a");
        builder.setMessage("\u767b\u5f55\u540e\u624d\u80fd\u4f7f\u7528\u6b64\u529f\u80fd");
        builder.setPositiveButton("\u5feb\u901f\u767b\u5f55", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                Intent intent = new Intent(RPDouActivity.this, LoginActivity.class);
                intent.putExtra("source","");
                startActivity(intent);
                dialog.dismiss();
            }
        });

        builder.setNegativeButton("\u53d6\u6d88", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        AlertDialog alertDialog = builder.create();
        alertDialog.show();
    }
}
