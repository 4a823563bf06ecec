/*
 * Password-management menu that routes each row to the screen for changing, finding or setting a
 * password. Whether a payment password exists decides which payment rows are visible: with one
 * set, the find and modify rows are shown; otherwise only the set row. That choice is read from
 * the "is_set" preference on open, and checkPayPass applies the same rule to the "set" field of a
 * server response. The payment find and modify rows go through PassCodeActivity with a source
 * extra, while setting a payment password opens PayPassSetActivity directly.
 */
package com.evlalin.user.personal.setting;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.evlalin.user.R;
import com.evlalin.user.main.BaseActivity;
import com.evlalin.user.main.MyContext;
import com.evlalin.user.okhttp.ApiServer;
import com.evlalin.user.okhttp.BaseResponse;
import com.evlalin.user.okhttp.RetrofitManager;
import com.google.gson.internal.LinkedTreeMap;

import java.util.HashMap;
import java.util.Map;

import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * 密码管理界面
 */

public class PassManageActivity extends BaseActivity {
    private LinearLayout zfszBack;
    /**
     * Row views by function: change and find login password, then set, find and modify payment
     * password.
     */
    private FrameLayout xgmmLayout, zhmmLayout, szzfmmLayout, zhzfmmLayout, xgzfmmLayout;
    /**
     * App-wide preferences supplying "is_set", "user_id" and "user_token".
     */
    private SharedPreferences sharedPreferences = MyContext.getInstance().getSharedPreferences();

    @Override
    protected void initView(Bundle savedInstanceState) {
        setContentView(R.layout.activity_password_manage);
        initView();
    }

    private void initView() {
        zfszBack = (LinearLayout) findViewById(R.id.zfsz_back);
        xgmmLayout = (FrameLayout) findViewById(R.id.xgmm_layout);
        zhmmLayout = (FrameLayout) findViewById(R.id.zhmm_layout);
        szzfmmLayout = (FrameLayout) findViewById(R.id.szzfmm_layout);
        zhzfmmLayout = (FrameLayout) findViewById(R.id.zhzfmm_layout);
        xgzfmmLayout = (FrameLayout) findViewById(R.id.xgzfmm_layout);

    }

    @Override
    protected void processLogic(Bundle savedInstanceState) {
        // Only the exact string "1" counts as having a payment password; a missing key reads as ""
        // and shows the set row.
        if (sharedPreferences.getString("is_set", "").equals("1")) {
            szzfmmLayout.setVisibility(View.GONE);
            zhzfmmLayout.setVisibility(View.VISIBLE);
            xgzfmmLayout.setVisibility(View.VISIBLE);
        } else {
            szzfmmLayout.setVisibility(View.VISIBLE);
            zhzfmmLayout.setVisibility(View.GONE);
            xgzfmmLayout.setVisibility(View.GONE);
        }
    }

    @Override
    protected void setListener() {
        zfszBack.setOnClickListener(myOnClickListener);
        xgmmLayout.setOnClickListener(myOnClickListener);
        zhmmLayout.setOnClickListener(myOnClickListener);
        szzfmmLayout.setOnClickListener(myOnClickListener);
        zhzfmmLayout.setOnClickListener(myOnClickListener);
        xgzfmmLayout.setOnClickListener(myOnClickListener);
    }

    /**
     * One listener serves every row, choosing by view id.
     */
    View.OnClickListener myOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            int id = view.getId();
            switch (id) {
                case R.id.zfsz_back:
                    finish();
                    break;
                // Changing or finding the login password opens PassModActivity directly, with no
                // source extra: it asks for the phone and an SMS code itself.
                case R.id.zhmm_layout:
                case R.id.xgmm_layout:
                    Intent passModIntent = new Intent(PassManageActivity.this, PassModActivity.class);
                    startActivity(passModIntent);
                    break;
                // Setting needs no SMS step here, so PayPassSetActivity gets SOURCE_ZFMM_SET
                // directly rather than via PassCodeActivity.
                case R.id.szzfmm_layout:
                    Intent setIntent = new Intent(PassManageActivity.this, PayPassSetActivity.class);
                    setIntent.putExtra(PassCodeActivity.KEY_SOURCE, PassCodeActivity.SOURCE_ZFMM_SET);
                    startActivity(setIntent);
                    break;
                // Finding and modifying the payment password both go through the SMS check first,
                // with the source telling PassCodeActivity which screen follows.
                case R.id.zhzfmm_layout:
                    Intent payFindIntent = new Intent(PassManageActivity.this, PassCodeActivity.class);
                    payFindIntent.putExtra(PassCodeActivity.KEY_SOURCE, PassCodeActivity.SOURCE_ZFMM_FIND);
                    startActivity(payFindIntent);
                    break;
                case R.id.xgzfmm_layout:
                    Intent payCodeIntent = new Intent(PassManageActivity.this, PassCodeActivity.class);
                    payCodeIntent.putExtra(PassCodeActivity.KEY_SOURCE, PassCodeActivity.SOURCE_ZFMM_MODIFY);
                    startActivity(payCodeIntent);
                    break;
            }

        }
    };

    /**
     * Asks the server, with the stored user id and token, whether a payment password is set, and
     * switches the three payment rows the same way processLogic does.
     */
    private void checkPayPass() {
        final ApiServer apiServer = RetrofitManager.getInstance().createReq(ApiServer.class);
        Map<String, String> map = new HashMap<>();
        map.put("u_id", sharedPreferences.getString("user_id", ""));
        map.put("token", sharedPreferences.getString("user_token", ""));
        Observable<BaseResponse> observable = apiServer.login(map);
        // The network call runs on an IO thread and the result is handled on the main thread,
        // where the views can be changed.
        observable.subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())//回到主线程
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
                            // Gson delivers an untyped JSON object as a LinkedTreeMap, so "set" is
                            // read from that map and cast to String; only "1" counts as set.
                            if (((String) ((LinkedTreeMap) response.getData()).get("set")).equals("1")) {
                                szzfmmLayout.setVisibility(View.GONE);
                                zhzfmmLayout.setVisibility(View.VISIBLE);
                                xgzfmmLayout.setVisibility(View.VISIBLE);
                            } else {
                                szzfmmLayout.setVisibility(View.VISIBLE);
                                zhzfmmLayout.setVisibility(View.GONE);
                                xgzfmmLayout.setVisibility(View.GONE);
                            }
                        }
                        // The progress dialog is closed after any response, successful or not, and
                        // also in onError.
                        dismissProcessDialog();
                    }
                });
    }
}
