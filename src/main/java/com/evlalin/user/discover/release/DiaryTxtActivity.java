/*
 * A text-posting screen that publishes either a diary entry or a confession, with the mode picked
 * by the string extra under KEY_ANONYMOUS. initView binds the views, opens the soft keyboard on
 * the main input and marks the "show" checkbox as selected. processLogic relies on the intent and
 * views stored by initView: it attaches an emoji fragment bound to the main input, then shows or
 * hides the recipient and on-behalf rows for the mode. setListener wires the back button, the
 * checkbox that flips showDis, and the release button, which posts a form through Retrofit and
 * RxJava and closes the screen on a "success" status. Back presses go to the emoji fragment first,
 * and then to a confirmation dialog before finishing.
 */
package com.evlalin.user.discover.release;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.text.InputFilter;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evlalin.user.R;
import com.evlalin.user.discover.emotion.EmotionMainFragment;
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

public class DiaryTxtActivity extends BaseActivity {
    /**
     * Intent extra key whose value ("0" diary, "1" anonymous, "2" on behalf, anything else named)
     * also becomes the dy_anonymous form field.
     */
    public static final String KEY_ANONYMOUS = "anonymous";
    /**
     * Tag values kept on diary_select so the click handler can tell its current state without a
     * separate boolean.
     */
    private static final String TAG_STATUS_SELECTED = "selected";
    private static final String TAG_STATUS_UNSELECT = "unselect";
    private LinearLayout diary_back;
    private Button diary_release_btn;
    private TextView diary_title;

    private EmotionMainFragment emotionMainFragment;
    private LinearLayout diary_for_layout;
    private EditText diary_for_input;
    private LinearLayout diary_love_layout;
    private EditText diary_input;
    private ImageView diary_select;
    private EditText diary_to_input;
    private Intent intent;
    /**
     * Set only from the intent in processLogic; the extra must be present, since processLogic and
     * diaryRelease call equals on it directly.
     */
    private String dyAnonymous;
    /**
     * Read when the activity object is built; supplies user id, token and coordinates for the
     * release form, each defaulting to an empty string.
     */
    private SharedPreferences sharedPreferences = MyContext.getInstance().getSharedPreferences();
    /**
     * Sent as dy_show: "1" while the checkbox is selected and "0" after it is cleared, starting at
     * "1" to match the selected tag set in initView.
     */
    private String showDis = "1";

    @Override
    protected void initView(Bundle savedInstanceState) {
        setContentView(R.layout.activity_diary_txt);
        intent = getIntent();

        diary_back = (LinearLayout) findViewById(R.id.diary_back);
        diary_release_btn = (Button) findViewById(R.id.diary_release_btn);
        diary_title = (TextView) findViewById(R.id.diary_title);
        diary_love_layout = (LinearLayout) findViewById(R.id.diary_love_layout);
        diary_to_input = (EditText) findViewById(R.id.diary_to_input);


        diary_for_layout = (LinearLayout) findViewById(R.id.diary_for_layout);
        diary_for_input = (EditText) findViewById(R.id.diary_for_input);
        diary_input = (EditText) findViewById(R.id.diary_input);

        //键盘弹出
        diary_input.setFocusable(true);
        diary_input.setFocusableInTouchMode(true);
        // Focus has to be on the input before showSoftInput, or the keyboard has no target view.
        diary_input.requestFocus();
        InputMethodManager im = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        im.showSoftInput(diary_input, 0);

        diary_select = (ImageView) findViewById(R.id.diary_select);
        // Initial state must agree with the starting showDis value of "1".
        diary_select.setTag(TAG_STATUS_SELECTED);
        diary_select.setImageResource(R.drawable.hook_selected);
    }

    @Override
    protected void processLogic(Bundle savedInstanceState) {
        initEmotionMainFragment();
        if (intent != null) {
            dyAnonymous = intent.getStringExtra(KEY_ANONYMOUS);
            // Trace: "0" hides the confession block; "2" shows both recipient and on-behalf rows;
            // "1" shows only the recipient row titled anonymous; any other value, say "3", takes
            // the same path titled not anonymous.
            if (dyAnonymous.equals("0")) {
                //日记发表
                diary_title.setText("发布日记");
                diary_love_layout.setVisibility(View.GONE);
            } else {//表白
                diary_love_layout.setVisibility(View.VISIBLE);
                // Caps the recipient name at 10 characters in every confession mode.
                diary_to_input.setFilters(new InputFilter[]{new InputFilter.LengthFilter(10)});
                if (dyAnonymous.equals("2")) {
                    //代人表白
                    diary_title.setText("代人表白");
                    diary_for_layout.setVisibility(View.VISIBLE);
                    diary_for_input.setFilters(new InputFilter[]{new InputFilter.LengthFilter(10)});
                } else {
                    diary_for_layout.setVisibility(View.GONE);
                    if (dyAnonymous.equals("1")) {
                        diary_title.setText("匿名表白");
                    } else {
                        diary_title.setText("不匿名表白");
                    }
                }
            }
        }
    }

    @Override
    protected void setListener() {

        diary_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finishActivity();
            }
        });

        diary_select.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Each click flips the tag, the icon and showDis together; a tag matching neither
                // value leaves all three unchanged.
                if (diary_select.getTag().equals(TAG_STATUS_UNSELECT)) {
                    diary_select.setTag(TAG_STATUS_SELECTED);
                    diary_select.setImageResource(R.drawable.hook_selected);
                    showDis = "1";
                } else if (diary_select.getTag().equals(TAG_STATUS_SELECTED)) {
                    diary_select.setTag(TAG_STATUS_UNSELECT);
                    diary_select.setImageResource(R.drawable.hook_unselected);
                    showDis = "0";
                }
            }
        });

        diary_release_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Only the main text is checked, and only for exact emptiness, so whitespace
                // passes and the recipient fields may be blank.
                if (diary_input.getText().toString().equals("")) {
                    showToast("发点什么吧～");
                } else {
                    // The request is asynchronous, so the progress dialog opened next is dismissed
                    // later by onNext or onError.
                    diaryRelease();
                    showProcessDialog();
                }
            }
        });


    }

    public void initEmotionMainFragment() {
        Bundle bundle = new Bundle();
        bundle.putBoolean("bind_to_edittext", false);
        bundle.putBoolean("hide bar's editText and btn", true);
        emotionMainFragment = (EmotionMainFragment) EmotionMainFragment.newInstance(EmotionMainFragment.class, bundle);
        // Binds the fragment to diary_input so chosen emoji land in the diary text.
        emotionMainFragment.bindToContentView(diary_input);

        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.replace(R.id.diary_emotionview_layout, emotionMainFragment);
        transaction.addToBackStack(null);
        transaction.commit();
    }

    /**
     * 日记发表
     **/
    private void diaryRelease() {
        Map<String, String> map = new HashMap<>();
        // Missing preference values are sent as empty strings rather than skipped.
        map.put("u_id", sharedPreferences.getString("user_id", ""));
        map.put("token", sharedPreferences.getString("user_token", ""));
        map.put("dy_content", diary_input.getText().toString());
        map.put("dy_show", showDis);
        map.put("dy_longitude", sharedPreferences.getString("lng", ""));
        map.put("dy_latitude", sharedPreferences.getString("lat", ""));
        map.put("dy_type", "1");
        map.put("dy_anonymous", dyAnonymous);
        // dy_to goes with every confession mode, while dy_for is added only in mode "2", matching
        // which rows processLogic made visible.
        if (!dyAnonymous.equals("0")) {//表白
            map.put("dy_to", diary_to_input.getText().toString());

            if (dyAnonymous.equals("2")) {
                map.put("dy_for", diary_for_input.getText().toString());
            }
        }

        // The request runs on the IO scheduler and callbacks arrive on the main thread, so the
        // toasts and dialog calls below touch the UI safely.
        RetrofitManager.getInstance().createReq(ApiServer.class).diaryTextRelease(map)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe(new Subscriber<BaseResponse>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        // On a network or parsing failure the dialog closes and the screen stays
                        // open so the text can be resent.
                        dismissProcessDialog();
                        showToast("发布失败，请检查网络");
                    }

                    @Override
                    public void onNext(BaseResponse baseResponse) {
                        Log.e("TAG", "data:" + baseResponse.getData());
                        // Only a "success" status finishes the screen; for example a status of
                        // "fail" just closes the dialog with no message and keeps the input.
                        if (baseResponse.getStatus().equals("success")) {
                            showToast("发布成功");
                            finish();
                        }
                        dismissProcessDialog();
                    }

                });

    }


    @Override
    public void onBackPressed() {
        // When the emoji fragment consumes the press, the activity does nothing more.
        if (!emotionMainFragment.isInterceptBackPress()) {
            super.onBackPressed();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean flag = false;
        // The first press of the back key goes to the emotion fragment first, and opens the exit
        // confirmation only when the fragment declines, instead of leaving at once.
        // Repeated key events while the key is held fall through to the default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            if (!emotionMainFragment.isInterceptBackPress()) {
                finishActivity();
            }
            // The event counts as handled even when the fragment took it, so the default back
            // handling never runs for a first press.
            flag = true;
        } else {
            flag = super.onKeyDown(keyCode, event);
        }
        return flag;
    }

    /**
     * Shared by the back button and the back key; only the confirm callback finishes the activity,
     * and declining leaves the edit screen as it was.
     */
    private void finishActivity() {
        //提醒对话框
        Dialog.showDialog(this, "确定要退出编辑么？", null, new iDialogConfirmListener() {
            @Override
            public void onClick() {
                finish();
            }
        });
    }
}
