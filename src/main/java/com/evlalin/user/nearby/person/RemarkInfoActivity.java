/*
 * Lets the user set a remark name and phone number for another person. The BaseActivity hooks
 * split the work: initView binds views and keeps the launching intent, processLogic prefills both
 * fields from intent extras, and setListener wires validation, the clear icons and submit. Submit
 * posts the friend id, both fields and the stored user id and token. On a success status it shows
 * a toast and closes the screen.
 */
package com.evlalin.user.nearby.person;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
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

public class RemarkInfoActivity extends BaseActivity {

    /**
     * Intent extra keys the caller uses for the friend's id and their current remark name and
     * phone.
     */
    public static final String KEY_PERSON_ID = "id";
    public static final String KEY_REMARK_NAME = "name";
    public static final String KEY_REMARK_PHONE = "phone";

    private LinearLayout remark_back;
    private TextView remark_submit_btn;
    private EditText remark_name_input;
    private EditText remark_phone_input;
    private ImageView remark_clear1;
    private ImageView remark_clear2;

    /**
     * Initialized at construction from the MyContext singleton; user_id and user_token read as an
     * empty string when not stored.
     */
    private SharedPreferences sharedPreferences = MyContext.getInstance().getSharedPreferences();
    private Intent inputIntent;

    @Override
    protected void initView(Bundle savedInstanceState) {
        setContentView(R.layout.activity_remark_info);
        // Kept so processLogic can prefill and setRemark can read the friend id later.
        inputIntent = getIntent();
        remark_back = (LinearLayout) findViewById(R.id.remark_back);
        remark_submit_btn = (TextView) findViewById(R.id.remark_finish_btn);
        remark_name_input = (EditText) findViewById(R.id.remark_name_input);
        remark_clear1 = (ImageView) findViewById(R.id.remark_clear1);
        remark_phone_input = (EditText) findViewById(R.id.remark_phone_input);
        remark_clear2 = (ImageView) findViewById(R.id.remark_clear2);
    }

    @Override
    protected void processLogic(Bundle savedInstanceState) {
        if (inputIntent != null) {
            remark_name_input.setText(inputIntent.getStringExtra(KEY_REMARK_NAME));
            remark_phone_input.setText(inputIntent.getStringExtra(KEY_REMARK_PHONE));
        }
        // The filter limits later typing or pasting to 10 characters but does not trim the text
        // already prefilled, so the submit check below still guards a longer existing name.
        remark_name_input.setFilters(new InputFilter[]{new InputFilter.LengthFilter(10)});
    }

    @Override
    protected void setListener() {
        remark_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        remark_submit_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String rm_name = remark_name_input.getText().toString();
                String rm_phone = remark_phone_input.getText().toString();

                // Only both fields empty is rejected; one empty field is allowed and sent as an
                // empty string.
                if (rm_name.equals("") && rm_phone.equals("")) {
                    showToast("请输入备注信息");
                    return;
                }
                if (rm_name.length() > 10){
                    showToast("备注名不多于10个字符");
                    return;
                }
                // The request starts before the dialog shows. Results are delivered on the main
                // thread, which is busy in this handler, so the dismiss in the callback cannot run
                // before the show.
                setRemark();
                showProcessDialog();
            }
        });
        remark_name_input.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // INVISIBLE rather than GONE keeps the icon's space, so the input does not shift
                // as text appears or disappears.
                if (!TextUtils.isEmpty(s)) {
                    remark_clear1.setVisibility(View.VISIBLE);
                } else {
                    remark_clear1.setVisibility(View.INVISIBLE);
                }
            }
        });
        remark_phone_input.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                if (!TextUtils.isEmpty(s)) {
                    remark_clear2.setVisibility(View.VISIBLE);
                } else {
                    remark_clear2.setVisibility(View.INVISIBLE);
                }
            }
        });
        remark_clear1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Setting empty text fires afterTextChanged above, which hides this clear icon
                // again.
                remark_name_input.setText("");
            }
        });
        remark_clear2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                remark_phone_input.setText("");
            }
        });
    }

    /**
     * Sends the remark as form fields. friend_id comes from the KEY_PERSON_ID extra, and u_id and
     * token come from shared preferences.
     */
    private void setRemark() {
        Map<String, String> map = new HashMap<>();
        map.put("friend_id", inputIntent.getStringExtra(KEY_PERSON_ID));
        map.put("nickname", remark_name_input.getText().toString());
        map.put("mobile", remark_phone_input.getText().toString());
        map.put("u_id", sharedPreferences.getString("user_id", ""));
        map.put("token", sharedPreferences.getString("user_token", ""));

        // The call runs on an io thread and its callbacks run on the main thread, so the toast,
        // finish and dialog calls touch the UI from the right thread.
        RetrofitManager.getInstance().createReq(ApiServer.class)
                .setRemark(map)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe(new Subscriber<BaseResponse>() {
                    @Override
                    public void onCompleted() {
                    }

                    @Override
                    public void onError(Throwable e) {
                        // A failed request only closes the dialog, with no message, leaving the
                        // inputs in place to submit again.
                        dismissProcessDialog();
                    }

                    @Override
                    public void onNext(BaseResponse response) {
                        // Any status other than "success" closes the dialog with no toast and
                        // keeps the screen open.
                        if (response.getStatus().equals("success")) {
                            showToast("设置成功");
                            finish();
                        }
                        dismissProcessDialog();
                    }
                });
    }
}
