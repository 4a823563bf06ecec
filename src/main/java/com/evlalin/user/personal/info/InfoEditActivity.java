/*
 * Edits one text field of the user's profile: nickname, school/company or signature, chosen by the
 * "source" extra of the launching intent. processLogic uses that extra to fill the title, prompt,
 * current value and hint. The save button maps the same extra to a server field name and a result
 * key, then infoEdit posts the change with the user id and token read from shared preferences. On
 * a success response the new value is returned to the caller with RESULT_OK. The activity closes
 * after any response, but stays open after a network error.
 */
package com.evlalin.user.personal.info;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.InputFilter;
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

import java.util.HashMap;
import java.util.Map;

import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class InfoEditActivity extends BaseActivity {
    /**
     * Extra naming which field to edit; its value must equal one of the three SOURCE_ constants
     * below for any branch in processLogic or the save handler to match.
     */
    public static final String KEY_SOURCE = "source";                   // key
    public static final String SOURCE_NAME = "name";                    // 昵称
    public static final String SOURCE_WORKPLACE = "workplace";          // 学校/公司
    public static final String SOURCE_SIGNATURE = "signature";          // 个性签名

    private LinearLayout edit_back;
    private TextView edit_title;
    private Button edit_btn;
    private TextView edit_prompt;
    private EditText edit_input;
    /**
     * Hint shown in the empty input; set by the matched branch in processLogic, so it stays null
     * when no branch matches.
     */
    private String mHint;

    private Intent inputIntent;
    /**
     * Read once when the activity object is created; infoEdit takes user_id and user_token from
     * it, sending an empty string when either is absent.
     */
    private SharedPreferences sharedPreferences = MyContext.getInstance().getSharedPreferences();


    @Override
    protected void initView(Bundle savedInstanceState) {

        setContentView(R.layout.activity_edit_info);
        // Kept for processLogic and the save handler, which both read KEY_SOURCE from it, so
        // initView has to run before either of them.
        inputIntent = getIntent();

        edit_back = (LinearLayout) findViewById(R.id.edit_back);
        edit_title = (TextView) findViewById(R.id.edit_title);
        edit_btn = (Button) findViewById(R.id.edit_btn);
        edit_prompt = (TextView) findViewById(R.id.edit_prompt);
        edit_input = (EditText) findViewById(R.id.edit_input);
    }

    @Override
    protected void processLogic(Bundle savedInstanceState) {
        if (inputIntent != null) {
            if (inputIntent.getStringExtra(KEY_SOURCE).equals(SOURCE_NAME)) {
                // Set before setText, so the filter also trims the incoming nickname: a
                // 12-character name arrives in the field as its first 10 characters. Only the
                // nickname is limited.
                edit_input.setFilters(new InputFilter[]{new InputFilter.LengthFilter(10)});
                edit_title.setText("昵称");
                edit_prompt.setText("昵称：");
                // The extra read here is the same key ("nickname", "workplace" or "signature")
                // that infoEdit later uses to return the new value.
                edit_input.setText(inputIntent.getStringExtra("nickname"));
                mHint = "好的名字是成功的开始";
            } else if (inputIntent.getStringExtra(KEY_SOURCE).equals(SOURCE_WORKPLACE)) {
                edit_title.setText("学校/公司");
                edit_prompt.setText("学校/公司：");
                edit_input.setText(inputIntent.getStringExtra("workplace"));
                mHint = "请输入学校/公司";
            } else if (inputIntent.getStringExtra(KEY_SOURCE).equals(SOURCE_SIGNATURE)) {
                edit_title.setText("个性签名");
                edit_prompt.setText("个性签名：");
                edit_input.setText(inputIntent.getStringExtra("signature"));
                mHint = "请输入个性签名";
            }
            edit_input.setHint(mHint);
        }
    }

    @Override
    protected void setListener() {
        edit_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finishActivity();
            }
        });
        edit_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only an exactly empty string is refused; input made only of spaces passes and is
                // sent as typed.
                if (!edit_input.getText().toString().equals("")) {
                    String input = edit_input.getText().toString();
                    // Each source picks the server field name sent as u_key and the result key;
                    // for example SOURCE_WORKPLACE sends u_company and returns the value under
                    // "workplace".
                    if (inputIntent.getStringExtra(KEY_SOURCE).equals(SOURCE_NAME)) {
                        infoEdit("u_name", input, "nickname");
                    } else if (inputIntent.getStringExtra(KEY_SOURCE).equals(SOURCE_WORKPLACE)) {
                        infoEdit("u_company", input, "workplace");
                    } else if (inputIntent.getStringExtra(KEY_SOURCE).equals(SOURCE_SIGNATURE)) {
                        infoEdit("u_signature", input, "signature");
                    }
                    // Shown after the request has started; both onError and onNext dismiss it.
                    showProcessDialog();
                } else {
                    showToast("输入不能为空");
                }
            }
        });
    }

    /**
     * 编辑个人信息
     */
    private void infoEdit(String key, String value,final String returnKey) {
        // Form body for personalInfoEdit: u_key names the field, u_value holds the new text, and
        // u_id and token come from preferences.
        Map<String, String> map = new HashMap<>();
        map.put("u_key", key);
        map.put("u_value", value);
        map.put("u_id", sharedPreferences.getString("user_id", ""));
        map.put("token", sharedPreferences.getString("user_token", ""));

        // The request runs on the io scheduler and the callbacks run on the main thread, so they
        // can touch views and finish the activity.
        RetrofitManager.getInstance()
                .createReq(ApiServer.class)
                .personalInfoEdit(map)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe(new Subscriber<BaseResponse>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        // Only the dialog is closed; the activity stays open with the typed text,
                        // so save can be pressed again.
                        dismissProcessDialog();
                    }

                    @Override
                    public void onNext(BaseResponse response) {
                        // A status other than "success" skips setResult, so the result stays at
                        // its default, RESULT_CANCELED, when the activity finishes below.
                        if (response.getStatus().equals("success")) {
                            showToast("设置成功");
                            Intent intent = new Intent(InfoEditActivity.this,PersonalInfoActivity.class);
                            // value is the same text that was sent in the request.
                            intent.putExtra(returnKey,value);
                            setResult(RESULT_OK,intent);
                        }
                        dismissProcessDialog();
                        finishActivity();
                    }
                });

    }

    /**
     * 结束Activity时->隐藏键盘
     */
    private void finishActivity() {
        // Hides the soft keyboard of the focused view's window before closing.
        InputMethodManager inputMethodManager = (InputMethodManager) this.getSystemService(INPUT_METHOD_SERVICE);
        if (inputMethodManager.isActive()) {
            inputMethodManager.hideSoftInputFromWindow(InfoEditActivity.this.getCurrentFocus().getWindowToken(), 0);
        }
        finish();
    }
}
