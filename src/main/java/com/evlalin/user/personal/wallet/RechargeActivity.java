/*
 * Lets the user type a recharge amount, pick WeChat or Alipay in a popup, and then asks the server
 * to create an order through the same recharge endpoint, with payway "1" or "2". For WeChat, the
 * order data is passed to the WeChat SDK, and the order id and type are stored so that onResume
 * can ask the server whether the order was paid once the user comes back. For Alipay, the returned
 * order string goes to the Alipay SDK on a worker thread, and the result comes back to mHandler on
 * the main thread. A "9000" status there leads to the same server check. A successful check shows
 * a toast and closes the screen.
 */
package com.evlalin.user.personal.wallet;

import android.annotation.SuppressLint;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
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
import com.evlalin.user.util.AliPayResult;
import com.evlalin.user.util.CacheDataManager;
import com.evlalin.user.util.CashierInputFilter;
import com.evlalin.user.util.ToastUtil;
import com.evlalin.user.util.paykeybord.OnPayWayClick;
import com.evlalin.user.util.paykeybord.PayWayPop;
import com.alipay.sdk.app.PayTask;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.util.HashMap;
import java.util.Map;

import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

//充值
public class RechargeActivity extends BaseActivity {

    /**
     * Message code that marks Alipay results posted from the worker thread, so handleMessage can
     * tell them apart.
     */
    private static final int SDK_PAY_FLAG = 1;

    private LinearLayout rechargeBack;
    private EditText rechargeInput;
    private Button rechargeBtn;
    /**
     * The button's tag holds one of these two values and is the only gate onClick checks before
     * opening the payment popup.
     */
    private static final String TAG_PRESSED = "pressed";
    private static final String TAG_UNPRESSED = "unpressed";

    private SharedPreferences sharedPreferences = MyContext.getInstance().getSharedPreferences();
    private IWXAPI api;
    /**
     * Empty until wxPay gets a successful order response; onResume treats a non-empty pair as an
     * order waiting to be checked.
     */
    private String oId = "";
    private String oType = "";
    private String payWay = "wx";

    /**
     * Runs on the first start too, but oId and oType are still empty then, so the server check
     * only fires after a WeChat order has been created and the user returns from the WeChat app.
     */
    @Override
    protected void onResume() {
        super.onResume();
        if (payWay.equals("wx")) {
            if (!oId.equals("") && !oType.equals("")) {
                checkOtherPay();
            }
        }
    }

    /**
     * The button starts in the unpressed state, so tapping it before typing anything does nothing.
     */
    @Override
    protected void initView(Bundle savedInstanceState) {
        setContentView(R.layout.activity_recharge);
        rechargeBack = (LinearLayout) findViewById(R.id.recharge_back);
        rechargeInput = (EditText) findViewById(R.id.recharge_input);
        rechargeBtn = (Button) findViewById(R.id.recharge_btn);

        rechargeBtn.setBackgroundResource(R.drawable.bg_recharge_btn);
        rechargeBtn.setTag(TAG_UNPRESSED);
    }

    @Override
    protected void processLogic(Bundle savedInstanceState) {
        /*将该app注册到微信中*/
        api = WXAPIFactory.createWXAPI(this, null);
        api.registerApp("YOUR_WX_APP_ID");
        // Every keystroke in the amount field goes through CashierInputFilter before the watcher
        // below sees the text.
        InputFilter[] filters = {new CashierInputFilter()};
        rechargeInput.setFilters(filters);

    }

    @Override
    protected void setListener() {
        rechargeBack.setOnClickListener(this);
        rechargeInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            // Only emptiness is tested: any non-empty text, such as "0", enables the button, and
            // clearing the field disables it again.
            @Override
            public void afterTextChanged(Editable s) {
                if (!TextUtils.isEmpty(s.toString())) {
                    rechargeBtn.setBackgroundResource(R.drawable.bg_rourec_main);
                    rechargeBtn.setTag(TAG_PRESSED);
                } else {
                    rechargeBtn.setBackgroundResource(R.drawable.bg_recharge_btn);
                    rechargeBtn.setTag(TAG_UNPRESSED);
                }
            }
        });
        rechargeBtn.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.recharge_back:
                finish();
                break;
            case R.id.recharge_btn:
                // The tag is compared instead of calling isEnabled, because the button stays
                // clickable and only its tag and background change.
                if (rechargeBtn.getTag().equals(TAG_PRESSED)) {
                    hideSoftInput();
                    final String recharge = rechargeInput.getText().toString();
                    showPayWay(v, recharge);
                }
                break;
        }
    }

    /**
     * Only the strings "weixin" and "zhifu" trigger a payment; any other value from the popup
     * closes it with no request.
     */
    private void showPayWay(View view, final String recharge){
        PayWayPop.getInstance().with(this, false).showPayPop(view, new OnPayWayClick() {
            @Override
            public void sureOnClick(String way) {
                if(way.equals("weixin")){
                    // minimum WeChat API level that supports payment
                    boolean isPaySupported = api.getWXAppSupportAPI() >= 570425345;
                    if (isPaySupported) {
                        CacheDataManager.clearAllCache(RechargeActivity.this);
                        wxPay(recharge);
                        // The dialog is shown after the request starts, and every callback path of
                        // wxPay, zfPay and checkOtherPay dismisses it.
                        showProcessDialog();
                    } else {
                        ToastUtil.show("请先安装最新版微信");
                    }
                }
                if(way.equals("zhifu")){
                    zfPay(recharge);
                    showProcessDialog();
                }
            }
        });
        
    }

    /**
     * Requests a WeChat order (payway "1") for the given amount, using the stored user id and
     * token.
     */
    private void wxPay(String recharge) {
        Map<String, String> map = new HashMap<>();
        map.put("u_id", sharedPreferences.getString("user_id", ""));
        map.put("token", sharedPreferences.getString("user_token", ""));
        map.put("money", recharge);
        map.put("payway", "1");
        RetrofitManager.getInstance().createReq(ApiServer.class).yueRecharge(map).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread()).subscribeOn(Schedulers.io()).subscribe(new rx.Subscriber<EnrollEntity>() {
            @Override
            public void onCompleted() {

            }

            @Override
            public void onError(Throwable e) {
                dismissProcessDialog();
                Log.e("TAG", "e=" + e.toString());
            }

            @Override
            public void onNext(EnrollEntity response) {
                if (response.getStatus().equals("success")) {
                    // The id and type are saved before return_code is checked, so even when the
                    // order data reports an error, the next onResume still queries the server.
                    oId = response.getData().getId();
                    oType = response.getData().getType();
                    if (response.getData().getReturn_code().equals("SUCCESS")) {
                        // WeChat expects seconds, so milliseconds are divided by 1000: 12345678 ms
                        // gives 12345.
                        long timeStamp = System.currentTimeMillis() / 1000;

                        final PayReq req = new PayReq();
                        req.appId = response.getData().getAppid();
                        req.partnerId = response.getData().getMch_id();
                        req.prepayId = response.getData().getPrepay_id();
                        req.nonceStr = response.getData().getNonce_str();
                        req.timeStamp = timeStamp + "";
                        req.packageValue = "Sign=WXPay";
                        // The signature comes ready-made from the server; the client only copies
                        // the fields and computes nothing.
                        req.sign = response.getData().getSign();
                        // sendReq hands off to the WeChat app and does not wait for the payment;
                        // the outcome is learned later through onResume.
                        api.sendReq(req);
                    } else {
                        Log.e("TAG", "返回错误:" + response.getData().getReturn_msg());
                    }

                }
                // Reached on both success and failure of status, so the dialog never stays open
                // after a response.
                dismissProcessDialog();
            }
        });
    }

    /**
     * Requests an Alipay order (payway "2"); the server returns the whole order string in the sign
     * field.
     */
    private void zfPay(String recharge) {
        Map<String, String> map = new HashMap<>();
        map.put("u_id", sharedPreferences.getString("user_id", ""));
        map.put("token", sharedPreferences.getString("user_token", ""));
        map.put("money", recharge);
        map.put("payway", "2");
        RetrofitManager.getInstance().createReq(ApiServer.class).yueRecharge(map).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread()).subscribeOn(Schedulers.io()).subscribe(new rx.Subscriber<EnrollEntity>() {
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
                    // The server may return the order string with HTML-escaped ampersands, which
                    // must be unescaped before it reaches the Alipay SDK. For example,
                    // "a=1&amp;b=2" becomes "a=1&b=2".
                    final String sign = response.getData().getSign().replace("&amp;", "&");
                    Runnable payRunnable = new Runnable() {
                        @Override
                        public void run() {

                            // payV2 blocks until the user finishes in Alipay, so it runs off the
                            // main thread, and its result map is handed back through mHandler
                            // rather than used here.
                            PayTask alipay = new PayTask(RechargeActivity.this);
                            Map<String, String> result = alipay.payV2(sign, true);
                            Log.e("TAG", "msg:" + result.toString());
                            Message msg = new Message();
                            msg.what = SDK_PAY_FLAG;
                            msg.obj = result;
                            mHandler.sendMessage(msg);
                        }
                    };

                    // 必须异步调用
                    Thread payThread = new Thread(payRunnable);
                    payThread.start();
                }
                // Dismissed as soon as the thread starts; the dialog does not cover the time the
                // user spends in Alipay.
                dismissProcessDialog();
            }
        });
    }

    /**
     * Asks the server whether order oId of type oType was paid. Only a "success" status counts as
     * paid; any other status or an error just closes the dialog and leaves the screen open.
     */
    private void checkOtherPay() {
        Map<String, String> map = new HashMap<>();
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
                            showToast("充值成功");
                            finish();
                        }
                        dismissProcessDialog();
                    }
                });
    }

    /**
     * Built when the activity is created on the main thread, so handleMessage runs there and can
     * show toasts and start network calls.
     */
    @SuppressLint("HandlerLeak")
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case SDK_PAY_FLAG: {
                    @SuppressWarnings("unchecked")
                    AliPayResult payResult = new AliPayResult((Map<String, String>) msg.obj);
                    /**
                     * 对于支付结果，请商户依赖服务端的异步通知结果。同步通知结果，仅作为支付结束的通知。
                     */
                    String result = payResult.getResult();
                    String resultStatus = payResult.getResultStatus();
                    // TextUtils.equals tolerates a null status; anything other than "9000", null
                    // included, is reported as a failed payment without asking the server.
                    if (TextUtils.equals(resultStatus, "9000")) {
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

    /**
     * Both checks are needed: hiding needs the focused view's window token, and getCurrentFocus
     * can return null.
     */
    private void hideSoftInput() {
        InputMethodManager manager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        if (manager.isActive() && getCurrentFocus() != null) {
            manager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
        }
    }

}
