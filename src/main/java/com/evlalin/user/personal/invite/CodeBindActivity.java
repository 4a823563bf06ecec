/*
 * Binds the current user to another user's invite code. processLogic relabels a shared edit-info
 * layout for this purpose and reads the KEY_CODE extra. An empty code leaves the bind button
 * visible, while an existing code is shown in the input and the button is hidden. Pressing bind
 * with non-empty input asks for confirmation, then sends the code with the stored user id and
 * token through bindInviteCode. The response either finishes the page or shows a message chosen
 * from the code in its data field.
 */
package com.evlalin.user.personal.invite;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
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
import com.evlalin.user.util.dialog.Dialog;
import com.evlalin.user.util.dialog.iDialogConfirmListener;

import java.util.HashMap;
import java.util.Map;

import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * 绑定邀请码
 */
public class CodeBindActivity extends BaseActivity {
    /**
     * Intent extra key for an already bound code; an empty string means none is bound yet.
     */
    public static final String KEY_CODE     =   "code"; // 邀请码

    private Intent mIntent;
    private SharedPreferences sharedPreferences = MyContext.getInstance().getSharedPreferences();

    // <editor-fold desc="视图">
    private LinearLayout edit_back;
    private TextView edit_title;
    private TextView edit_prompt;
    private EditText edit_input;
    private Button edit_btn;
    // </editor-fold>

    @Override
    protected void initView(Bundle savedInstanceState) {
        // The layout is generic; its title, button text, prompt and hint are set in processLogic.
        setContentView(R.layout.activity_edit_info);

        mIntent = getIntent();

        edit_back = (LinearLayout)findViewById(R.id.edit_back);
        edit_title = (TextView)findViewById(R.id.edit_title);
        edit_btn = (Button)findViewById(R.id.edit_btn);
        edit_prompt = (TextView)findViewById(R.id.edit_prompt);
        edit_input = (EditText)findViewById(R.id.edit_input);
    }

    @Override
    protected void processLogic(Bundle savedInstanceState) {
        edit_title.setText("绑定邀请码");
        edit_btn.setText("绑定");
        edit_prompt.setText("对方邀请码：");
        edit_input.setHint("请输入对方的邀请码");
        if ( mIntent != null ) {
            // Hiding the button when a code is already present leaves no way to submit another
            // binding from this page; the bound code is only displayed.
            if ( mIntent.getStringExtra(KEY_CODE).equals("") ) {
                edit_btn.setVisibility(View.VISIBLE);
            } else {
                edit_btn.setVisibility(View.GONE);
                edit_input.setText(mIntent.getStringExtra(KEY_CODE));
            }
        }
    }

    @Override
    protected void setListener() {
        edit_back.setOnClickListener( new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finishActivity();
            }
        });

        edit_btn.setOnClickListener( new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Empty input shows a prompt toast instead of the confirmation dialog, so no
                // request is made.
                if ( !edit_input.getText().toString().equals("") ) {
                    Dialog.showDialog(CodeBindActivity.this, "邀请码只能绑定一次，确定要绑定吗？",
                            null, new iDialogConfirmListener() {
                                @Override
                                public void onClick() {
                                    // The input is read again inside the confirm callback, so it
                                    // reflects the text at the moment of confirmation.
                                    String inputCode = edit_input.getText().toString();
                                    bindCode(inputCode);
                                    showProcessDialog();
                                }
                            });
                } else {
                    showToast("请输入对方的邀请码");
                }
            }
        });
    }

    private void bindCode(String s) {
        Map<String, String> map = new HashMap<>();
        map.put("code", s);
        map.put("u_id", sharedPreferences.getString("user_id", ""));
        map.put("token", sharedPreferences.getString("user_token", ""));
        RetrofitManager.getInstance().createReq(ApiServer.class).bindInviteCode(map).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe(new Subscriber<BaseResponse>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        showToast("绑定失败，请稍后重试");
                        dismissProcessDialog();
                    }

                    @Override
                    public void onNext(BaseResponse response) {
                        // On failure the data field is read as a string code. "403" shows the
                        // already-bound message, "404" the no-such-user message, and any other
                        // code shows no toast.
                        if ( response.getStatus().equals("success") ) {
                            showToast("绑定成功");
                            finishActivity();
                        } else {
                            String code = (String)response.getData();
                            if ( code.equals("403") ) {
                                showToast("已绑定邀请码");
                            }
                            if ( code.equals("404") ) {
                                showToast("邀请码用户不存在");
                            }
                        }
                        // Dismissed on every delivered response, success or not, closing the
                        // dialog shown by the bind click.
                        dismissProcessDialog();
                    }
                });
    }

    private void finishActivity() {
        // Hides the soft keyboard before leaving, using the focused view's window token, so it
        // does not stay open over the previous page.
        InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        if (imm.isActive()) {
            imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);//隐藏软键盘
        }
        finish();
    }
}
