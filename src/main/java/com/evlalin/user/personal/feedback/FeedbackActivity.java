/*
 * Lets the user type feedback and send it to the server, with a back control and a link to the
 * feedback record screen. The submit button's tag works as its on/off state: the text watcher sets
 * it whenever the input changes, and the click handler reads it to decide whether to send.
 * feedbackSubmit posts the text with the stored user id and token. On a success status it shows a
 * toast and closes through finishActivity, which hides the soft keyboard before finishing.
 */
package com.evlalin.user.personal.feedback;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.evlalin.user.R;
import com.evlalin.user.main.BaseActivity;
import com.evlalin.user.main.MyContext;
import com.evlalin.user.okhttp.ApiServer;
import com.evlalin.user.okhttp.BaseResponse;
import com.evlalin.user.okhttp.RetrofitManager;

import java.util.HashMap;
import java.util.Map;

import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * 反馈界面
 */
public class FeedbackActivity extends BaseActivity {

    // 返回,反馈记录,反馈内容，反馈提交
    private LinearLayout feedback_back, feedback_record;
    private EditText feedback_input;
    private Button feedback_submit_btn;

    /**
     * Taken once in the constructor from the MyContext singleton; the stored user_id and
     * user_token are read from it at each submit, so a changed login is picked up without
     * recreating the screen.
     */
    private SharedPreferences sharedPreferences;

    /**
     * These two strings are the only values the text watcher stores as the submit button's tag,
     * and the click handler compares the tag against TAG_PRESSED with equals.
     */
    private static final String TAG_PRESSED = "pressed";
    private static final String TAG_UNPRESSED = "unpressed";

    public FeedbackActivity() {
        sharedPreferences = MyContext.getInstance().getSharedPreferences();
    }

    @Override
    protected void initView(Bundle savedInstanceState) {
        setContentView(R.layout.activity_feedback);

        feedback_back = findViewById(R.id.feedback_back);
        feedback_record = findViewById(R.id.feedback_record);
        feedback_input = findViewById(R.id.feedback_input);
        feedback_submit_btn = findViewById(R.id.feedback_submit_btn);
    }

    @Override
    protected void processLogic(Bundle savedInstanceState) {
    }

    @Override
    protected void setListener() {

        // 返回
        feedback_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finishActivity();
            }
        });

        //反馈记录
        feedback_record.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(FeedbackActivity.this, FeedbackRecordActivity.class);
                startActivity(intent);
            }
        });

        //反馈内容
        feedback_input.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                if (!TextUtils.isEmpty(s.toString())) {
                    // TextUtils.isEmpty checks only length, so whitespace-only input such as " "
                    // still counts as content. For example, typing "a" sets the active background
                    // and the pressed tag, and deleting back to "" restores the inactive look and
                    // the unpressed tag.
                    feedback_submit_btn.setBackgroundResource(R.drawable.bg_rourec_main);
                    feedback_submit_btn.setTag(TAG_PRESSED);
                } else {
                    feedback_submit_btn.setBackgroundResource(R.drawable.bg_recharge_btn);
                    feedback_submit_btn.setTag(TAG_UNPRESSED);
                }
            }
        });

        //提交反馈
        feedback_submit_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A click sends nothing unless the watcher last saw non-empty text. The request is
                // started before the progress dialog is shown, and either onError or onNext
                // dismisses that dialog.
                if (feedback_submit_btn.getTag().equals(TAG_PRESSED)) {
                    feedbackSubmit();
                    showProcessDialog();
                }
            }
        });
    }

    /**
     * 提交反馈
     */
    private void feedbackSubmit() {
        Map<String, String> map = new HashMap<>();
        // The text is sent exactly as typed, with no trimming or length limit applied here.
        map.put("f_content", feedback_input.getText().toString());
        // Missing preference keys fall back to an empty string, so the request is still sent with
        // empty id or token fields.
        map.put("u_id", sharedPreferences.getString("user_id", ""));
        map.put("token", sharedPreferences.getString("user_token", ""));
        RetrofitManager.getInstance().createReq(ApiServer.class)
                .feedbackSubmit(map)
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
                        // Only the literal status "success" counts as success. Otherwise data is
                        // cast to String, and only the value "408" shows a failure toast. Any
                        // other failure simply closes the dialog and leaves the screen open with
                        // the text kept.
                        if (response.getStatus().equals("success")) {
                            showToast("反馈提交成功，感谢您的建议");
                            // The screen is finished before the progress dialog is dismissed at
                            // the end of onNext.
                            finishActivity();
                        } else {
                            String token = (String) response.getData();
                            if (token.equals("408")) {
                                showToast("提交失败");
                            }
                        }
                        dismissProcessDialog();
                    }
                });
    }

    /**
     * 关闭界面
     */
    private void finishActivity() {
        InputMethodManager imm = (InputMethodManager) this.getSystemService(Context.INPUT_METHOD_SERVICE);
        // The keyboard is hidden through the focused view's window token, and only when the input
        // method reports itself active.
        if (imm.isActive()) {
            imm.hideSoftInputFromWindow(this.getCurrentFocus().getWindowToken(), 0);
        }
        FeedbackActivity.this.finish();
    }
}
