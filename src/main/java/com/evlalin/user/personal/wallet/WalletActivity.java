/*
 * Shows the user's wallet balance and opens the withdraw, recharge, income detail, withdraw record
 * and rule screens. The balance is fetched on every onResume and the pending request is cancelled
 * in onPause, so returning from recharge or withdraw reloads it. A successful reply is formatted
 * once and used both for the balance text and for the "balance" extra sent to the withdraw screen.
 * processLogic shows a progress dialog once at setup, and the query callbacks call
 * Progress.dismissProcessDialog whatever the outcome.
 */
package com.evlalin.user.personal.wallet;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evlalin.user.R;
import com.evlalin.user.login.ProtocolActivity;
import com.evlalin.user.main.BaseActivity;
import com.evlalin.user.main.MyContext;
import com.evlalin.user.okhttp.ApiServer;
import com.evlalin.user.okhttp.BaseResponse;
import com.evlalin.user.okhttp.RetrofitManager;
import com.evlalin.user.util.Validator;
import com.evlalin.user.util.progress.Progress;
import com.google.gson.internal.LinkedTreeMap;

import rx.Subscriber;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

//我的钱包
public class WalletActivity extends BaseActivity {

    private LinearLayout wallet_back;
    private TextView wallet_balance;
    private LinearLayout wallet_withdraw;
    private LinearLayout wallet_recharge;
    private LinearLayout wallet_income_detail;
    private LinearLayout wallet_withdraw_detail;
    private LinearLayout wallet_rule;

    private SharedPreferences sharedPreferences = MyContext.getInstance().getSharedPreferences();
    /**
     * Stays empty until the first successful query, so tapping withdraw before that passes an
     * empty balance.
     */
    private String mBalance = "";

    /**
     * Kept so onPause can cancel a reply that would otherwise arrive after the screen has left the
     * foreground.
     */
    private Subscription mWalletSubscription;

    @Override
    public void onResume() {
        super.onResume();
        queryWallet();
    }

    @Override
    public void onPause() {
        // The pending query is dropped here; the next resume starts a new one.
        if (mWalletSubscription != null && !mWalletSubscription.isUnsubscribed()) {
            mWalletSubscription.unsubscribe();
        }
        super.onPause();
    }

    @Override
    protected void initView(Bundle savedInstanceState) {
        setContentView(R.layout.activity_wallet);
        wallet_back = (LinearLayout) findViewById(R.id.wallet_back);
        wallet_balance = (TextView) findViewById(R.id.wallet_balance);
        wallet_withdraw = (LinearLayout) findViewById(R.id.wallet_withdraw);
        wallet_recharge = (LinearLayout) findViewById(R.id.wallet_recharge);
        wallet_income_detail = (LinearLayout) findViewById(R.id.wallet_income_detail);
        wallet_withdraw_detail = (LinearLayout) findViewById(R.id.wallet_withdraw_detail);
        wallet_rule = (LinearLayout) findViewById(R.id.wallet_rule);
    }

    @Override
    protected void processLogic(Bundle savedInstanceState) {
        showProcessDialog();
    }

    @Override
    protected void setListener() {
        wallet_back.setOnClickListener(this);
        wallet_withdraw.setOnClickListener(this);
        wallet_recharge.setOnClickListener(this);
        wallet_income_detail.setOnClickListener(this);
        wallet_withdraw_detail.setOnClickListener(this);
        wallet_rule.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.wallet_back:
                // 返回
                finish();
                break;
            case R.id.wallet_withdraw:
                // 提现
                Intent intent = new Intent(this, CardActivity.class);
                // Passes the formatted text shown on screen, not a number, so the receiving screen
                // must parse it itself.
                intent.putExtra("balance", mBalance);
                startActivity(intent);
                break;
            case R.id.wallet_recharge:
                // 充值
                startActivity(new Intent(this, RechargeActivity.class));
                break;
            case R.id.wallet_income_detail:
                // 收入明细
                startActivity(new Intent(this, IncomeDetailActivity.class));
                break;
            case R.id.wallet_withdraw_detail:
                // 提现记录
                startActivity(new Intent(this, WithdrawDetailActivity.class));
                break;
            case R.id.wallet_rule:
                // 钱包规则
                Intent intent1 = new Intent(this, ProtocolActivity.class);
                intent1.putExtra("source", "5");
                startActivity(intent1);
                break;
        }
    }

    /**
     * The stored id and token are read fresh on each call and sent as empty strings if missing.
     */
    private void queryWallet() {
        String uid = sharedPreferences.getString("user_id", "");
        String token = sharedPreferences.getString("user_token", "");
        mWalletSubscription = RetrofitManager.getInstance().createReq(ApiServer.class).queryWallet(uid, token)
                .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe(new Subscriber<BaseResponse>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        Progress.dismissProcessDialog();
                    }

                    @Override
                    public void onNext(BaseResponse response) {
                        if (response.getStatus().equals("success")) {
                            // Gson turns an untyped JSON object into a LinkedTreeMap, so the
                            // balance is read by key instead of through a typed model.
                            LinkedTreeMap<String, String> data = (LinkedTreeMap<String, String>) response.getData();
                            wallet_balance.setText(Validator.BigDecimalString(data.get("u_wallet")));

                            mBalance = Validator.BigDecimalString(data.get("u_wallet"));
                        }
                        // Runs for any status, so a non-success reply leaves the previous balance
                        // on screen but still closes the dialog.
                        Progress.dismissProcessDialog();
                    }
                });
    }

}
