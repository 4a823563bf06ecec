/*
 * Lets the user withdraw wallet money to a bank card handed over in the launching intent. The card
 * and the balance arrive as intent extras, and the confirm button turns active once the amount box
 * has text. A tap checks the amount against fixed limits and the balance, then sends the request.
 * RxJava delivers the server reply on the main thread, where it is shown as a toast. processLogic
 * reads mIntent, which initView stores, so initView must run first. After a successful request the
 * button is relabelled, which stops the click handler from sending the request again, and
 * WalletActivity is opened one second later.
 */
package com.evlalin.user.personal.wallet;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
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
import android.widget.TextView;

import com.evlalin.user.R;
import com.evlalin.user.main.BaseActivity;
import com.evlalin.user.main.MyContext;
import com.evlalin.user.okhttp.ApiServer;
import com.evlalin.user.okhttp.BaseResponse;
import com.evlalin.user.okhttp.RetrofitManager;
import com.evlalin.user.util.CashierInputFilter;
import com.evlalin.user.util.KeywordUtil;
import com.evlalin.user.util.Validator;

import java.math.BigDecimal;
import java.util.HashMap;
import java.util.Map;

import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class WithdrawActivity extends BaseActivity {
    /**
     * 钱包余额KEY
     */
    public static final String KEY_WALLET_BALANCE = "balance";
    private LinearLayout withdraw_back;
    private TextView withdraw_card_subject, withdraw_card_bank, withdraw_card_number, withdraw_balance;
    private EditText withdraw_money_input;
    private Button withdraw_btn;
    private Intent mIntent;
    /**
     * Card taken from the "card" extra; its b_id goes into the withdrawal request and its number
     * fills the masked label.
     */
    private CardEntity.Card mCard;
    /**
     * Fetched once per activity; user_id and user_token are read from it on each request and
     * default to "" when missing.
     */
    private SharedPreferences sharedPreferences = MyContext.getInstance().getSharedPreferences();
    /**
     * 钱包余额
     */
    private String mBalance = "0.00";
    /**
     * 提现金额
     */
    private double mWithdraw = 0;
    /**
     * The button tag records whether the amount box has text; the click handler checks this tag,
     * so taps on an empty form are ignored while the button stays clickable.
     */
    private static final String TAG_PRESSED = "pressed";
    private static final String TAG_UNPRESSED = "unpressed";

    @Override
    protected void initView(Bundle savedInstanceState) {
        setContentView(R.layout.activity_withdraw);
        mIntent = getIntent();
        withdraw_back = findViewById(R.id.withdraw_back);
        withdraw_card_subject = findViewById(R.id.withdraw_card_subject);
        withdraw_card_bank = findViewById(R.id.withdraw_card_bank);
        withdraw_card_number = findViewById(R.id.withdraw_card_number);
        withdraw_money_input = findViewById(R.id.withdraw_money_input);
        withdraw_balance = findViewById(R.id.withdraw_balance);
        withdraw_btn = findViewById(R.id.withdraw_btn);
        // The starting style and tag match the empty-input branch of afterTextChanged.
        withdraw_btn.setBackgroundResource(R.drawable.bg_recharge_btn);//初始背景
        withdraw_btn.setTag(TAG_UNPRESSED);
    }

    @Override
    protected void processLogic(Bundle savedInstanceState) {
        if (mIntent != null) {
            mCard = (CardEntity.Card) mIntent.getSerializableExtra("card");
            withdraw_card_bank.setText(mCard.getB_bank());
            String number = mCard.getB_code();
            // Only the last four characters are shown, so b_code needs at least four characters or
            // substring throws; for example "6222021234567890" shows as "＊＊＊＊ ＊＊＊＊ ＊＊＊＊ 7890".
            withdraw_card_number.setText("＊＊＊＊ ＊＊＊＊ ＊＊＊＊ " + number.substring(number.length() - 4, number.length()));
            mBalance = mIntent.getStringExtra(KEY_WALLET_BALANCE);
            setWalletBalance(mBalance);
        }
        //金额格式限制
        InputFilter[] filters = {new CashierInputFilter()};
        withdraw_money_input.setFilters(filters);
    }

    @Override
    protected void setListener() {
        //退出
        withdraw_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        withdraw_money_input.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Any non-empty text, even a lone ".", activates the button; the real checks wait
                // for the tap.
                if (!TextUtils.isEmpty(s.toString())) {
                    withdraw_btn.setBackgroundResource(R.drawable.bg_rourec_main);
                    withdraw_btn.setTag(TAG_PRESSED);
                } else {
                    withdraw_btn.setBackgroundResource(R.drawable.bg_recharge_btn);//初始背景
                    withdraw_btn.setTag(TAG_UNPRESSED);
                }
            }
        });
        withdraw_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both conditions must hold: input present, and the label still unchanged. Once
                // withdrawFirst succeeds the label becomes "提现成功", so later taps do nothing.
                if (withdraw_btn.getTag().equals(TAG_PRESSED) && withdraw_btn.getText().toString().equals("确认提现")) {
                    //隐藏键盘
                    hideSoftInput();
                    if (isInputCorrect()) {
                        withdrawFirst();
                        // The request is already on its way when the dialog appears; both
                        // subscriber callbacks dismiss it.
                        showProcessDialog();
                    }
                }
            }
        });
    }

    /**
     * Checks run in order and stop at the first failure, each showing its own toast: empty, below
     * 100, above the balance, above 10000. With balance "20000.00" and input 15000, the first
     * three checks pass and the 10000 cap rejects it.
     */
    private boolean isInputCorrect() {
        if (Validator.isStringNULL(withdraw_money_input.getText().toString())) {
            showToast("提现金额不能为空");
        } else {
            mWithdraw = Double.parseDouble(withdraw_money_input.getText().toString());
            if (mWithdraw < 100) {
                showToast("单次提现不少于100元");
            } else if (mWithdraw > Double.valueOf(mBalance)) {
                showToast("提现金额输入有误");
            } else if (mWithdraw > 10000) {
                showToast("单次提现最高10000元");
            } else {
                return true;
            }
        }
        return false;
    }

    private void setWalletBalance(String balance) {
        // The 2-per-withdrawal fee shown here matches the fixed "2" sent as wo_money_del in
        // withdrawFirst.
        String str = "余额最多可提现" + balance + "，提现收取2元/笔的手续费";
        withdraw_balance.setText(KeywordUtil.matcherSearchTitle(getResources().getColor(R.color.gray87), str, balance));
    }

    private void withdrawFirst() {
        //到账金额 = 提现金额 - 2元手续费
        String amountAfterFee = String.valueOf(new BigDecimal("" + (mWithdraw - 2)).setScale(2, BigDecimal.ROUND_HALF_UP));
        Map<String, String> map = new HashMap<>();
        map.put("b_id", mCard.getB_id());
        // This uses the double's default text, so 100 is sent as "100.0", while wo_money_have
        // always carries two decimals.
        map.put("wo_money", "" + mWithdraw);
        map.put("wo_money_del", "2");
        map.put("wo_money_have", "" + amountAfterFee);
        map.put("u_id", sharedPreferences.getString("user_id", ""));
        map.put("token", sharedPreferences.getString("user_token", ""));
        // The token is removed only from the copy used for logging; the request still sends it.
        Map<String, String> logMap = new HashMap<>(map);
        logMap.remove("token");
        Log.e("TAG", "map=" + logMap.toString());
        RetrofitManager.getInstance().createReq(ApiServer.class)
                .withdrawFirst(map)
                .subscribeOn(Schedulers.io())//请求在新的线程中执行
                .observeOn(AndroidSchedulers.mainThread())//请求完成后在主线程更显UI
                .subscribeOn(Schedulers.io())//请求在新的线程中执行
                .subscribe(new Subscriber<BaseResponse>() {
                    @Override
                    public void onCompleted() {
                    }

                    @Override
                    public void onError(Throwable e) {
                        Log.e("TAG", "first-e:" + e.toString());
                        dismissProcessDialog();
                    }

                    @Override
                    public void onNext(BaseResponse response) {
                        // Assumes getData() is non-null, because toString is called before the
                        // status is checked.
                        Log.e("TAG", "first-data1:" + response.getData().toString());
                        if (response.getStatus().equals("success")) {
                            showToast("提现成功，请等待最终转账结果");
                            withdraw_btn.setText("提现成功");
                            // After one second WalletActivity is started with CLEAR_TOP; if one is
                            // already in the task, every activity above it is finished, this one
                            // included.
                            new Handler().postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    Intent intent = new Intent(getApplicationContext(), WalletActivity.class);
                                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                    startActivity(intent);
                                }
                            }, 1000);
                        } else {
                            // On failure, data is cast to String and matched against known codes;
                            // a code not listed shows no toast, and the dialog is still dismissed
                            // below.
                            String data = (String) response.getData();
                            if (data.equals("405")) {
                                showToast("获取银行卡失败");
                            }
                            if (data.equals("406")) {
                                showToast("提现失败");
                            }
                            if (data.equals("404")) {
                                showToast("钱包余额不足");
                            }
                            if (data.equals("402")) {
                                showToast("提现金额数据不正确");
                            }
                            if (data.equals("4010")) {
                                showToast("不在提现期内");
                            }
                            if (data.equals("403")) {
                                showToast("每周提现次数已用完！");
                            }
                        }
                        dismissProcessDialog();
                    }
                });
    }

    /**
     * Confirms a withdrawal by its id, wo_id. Whatever the status, it returns to WalletActivity
     * after one second; only codes 405 and 406 produce a retry toast.
     */
    private void withdrawSure(String oid) {
        Map<String, String> map = new HashMap<>();
        map.put("wo_id", oid);
        map.put("u_id", sharedPreferences.getString("user_id", ""));
        map.put("token", sharedPreferences.getString("user_token", ""));
        RetrofitManager.getInstance().createReq(ApiServer.class)
                .withdrawSure(map)
                .subscribeOn(Schedulers.io())//请求在新的线程中执行
                .observeOn(AndroidSchedulers.mainThread())//请求完成后在主线程更显UI
                .subscribeOn(Schedulers.io())//请求在新的线程中执行
                .subscribe(new Subscriber<BaseResponse>() {
                    @Override
                    public void onCompleted() {
                    }

                    @Override
                    public void onError(Throwable e) {
                        Log.e("TAG", "sure-e:" + e.toString());
                        dismissProcessDialog();
                    }

                    @Override
                    public void onNext(BaseResponse response) {
                        Log.e("TAG", "sure-data:" + response.getData().toString());
                        if (response.getStatus().equals("success")) {
                            showToast("提现成功，请等待最终转账结果");
                            withdraw_btn.setText("提现成功");
                        } else {
                            String data = (String) response.getData();
                            if (data.equals("405") || data.equals("406")) {
                                showToast("请求失败，请重新请求");
                            }
                        }
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                Intent intent = new Intent(getApplicationContext(), WalletActivity.class);
                                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                startActivity(intent);
                            }
                        }, 1000);
                        dismissProcessDialog();
                    }
                });
    }

    /**
     * 隐藏键盘
     */
    private void hideSoftInput() {
        InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        // Hides the keyboard only when the input method is active and a view has focus, because
        // the window token comes from that focused view.
        if (inputMethodManager.isActive() && getCurrentFocus() != null) {
            inputMethodManager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
        }
    }
}
