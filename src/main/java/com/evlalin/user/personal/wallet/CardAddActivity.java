/*
 * Collects a bank name and an account number, checks that neither field is empty, and posts both
 * with the stored user id and token to the card-add endpoint. On success it shows a toast and
 * finishes, and CardActivity picks up the new card when it resumes. On failure the response's data
 * field is read as an error code and mapped to a prompt or a toast. The progress dialog is shown
 * right after the request is started and is dismissed in onNext or onError.
 */
package com.evlalin.user.personal.wallet;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.evlalin.user.R;
import com.evlalin.user.main.BaseActivity;
import com.evlalin.user.main.MyContext;
import com.evlalin.user.okhttp.ApiServer;
import com.evlalin.user.okhttp.BaseResponse;
import com.evlalin.user.okhttp.RetrofitManager;
import com.evlalin.user.personal.certify.IDScanActivity;
import com.evlalin.user.util.dialog.Dialog;
import com.evlalin.user.util.dialog.iDialogConfirmListener;

import java.util.HashMap;
import java.util.Map;

import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * @Description 添加银行卡
 */
public class CardAddActivity extends BaseActivity {
    private LinearLayout card_back;
    private EditText card_bank_input;
    private EditText card_number_input;
    private Button card_add_btn;

    private SharedPreferences sharedPreferences = MyContext.getInstance().getSharedPreferences();

    @Override
    protected void initView(Bundle savedInstanceState) {
        setContentView(R.layout.activity_card_add);

        card_back = (LinearLayout) findViewById(R.id.card_back);
        card_bank_input = (EditText) findViewById(R.id.card_bank_input);
        card_number_input = (EditText) findViewById(R.id.card_number_input);
        card_add_btn = (Button) findViewById(R.id.card_add_btn);
    }

    @Override
    protected void processLogic(Bundle savedInstanceState) {
    }

    @Override
    protected void setListener() {
        card_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        card_add_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The request is sent only when both fields are filled in; otherwise
                // isInputCorrect has already shown a toast.
                if(isInputCorrect()) {
                    cardAdd();
                    // Results are delivered on the main thread, so onNext and onError cannot run
                    // before this call returns, and the dismiss always comes after the show.
                    CardAddActivity.this.showProcessDialog();
                }
            }
        });
    }

    /**
     * Checks the bank name first and then the number, and toasts only the first empty field; text
     * made only of spaces counts as filled because it is not trimmed.
     */
    private boolean isInputCorrect() {
        boolean correct = false;

        if(card_bank_input.getText().toString().isEmpty()) {
            showToast("请输入您的开户行名");
        } else if(card_number_input.getText().toString().isEmpty()) {
            showToast("请输入您的银行账号");
        } else {
            correct = true;
        }

        return correct;
    }

    private void cardAdd() {
        Map<String, String> map = new HashMap<>();
        // Both values are sent exactly as typed, spaces included.
        map.put("b_bank", card_bank_input.getText().toString());
        map.put("b_code", card_number_input.getText().toString());
        map.put("u_id", sharedPreferences.getString("user_id", ""));
        map.put("token", sharedPreferences.getString("user_token", ""));

        RetrofitManager.getInstance().createReq(ApiServer.class).cardAdd(map)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe(new Subscriber<BaseResponse>() {
                    @Override
                    public void onCompleted() {
                        // Do nothing
                    }

                    @Override
                    public void onError(Throwable e) {
                        dismissProcessDialog();
                    }

                    @Override
                    public void onNext(BaseResponse response) {
                        if(response.getStatus().equals("success")) {
                            showToast("银行卡添加成功");
                            // Closing returns to the previous screen; for CardActivity that
                            // triggers its onResume reload.
                            finish();
                        } else {
                            // On failure the data field is cast to String and used as an error
                            // code.
                            String errorCode = (String) response.getData();
                            // "404" offers a jump to IDScanActivity, "405" and "406" show toasts,
                            // and any other code only closes the dialog; the checks are separate
                            // ifs, but one string can match only one of them.
                            if(errorCode.equals("404")) {
                                // 未认证
                                Dialog.showDialog(CardAddActivity.this, "您还未认证，是否前往认证", null, new iDialogConfirmListener() {
                                    @Override
                                    public void onClick() {
                                        startActivity(new Intent(CardAddActivity.this, IDScanActivity.class));
                                    }
                                });
                            }
                            if(errorCode.equals("405")) {
                                showToast("银行卡有误或已重复添加");
                            }
                            if(errorCode.equals("406")) {
                                showToast("银行卡添加失败");
                            }
                        }

                        dismissProcessDialog();
                    }
                });
    }
}
