/*
 * Lets the user pick one of two sex options and saves the choice to the server. initView binds the
 * back button, the confirm button and two parallel option rows built from matching id arrays.
 * processLogic then preselects a row from the "sex" intent extra. Each row click calls selectSex,
 * which restyles both rows and stores the server code in mSelectSex. Confirm sends that code
 * through personalInfoEdit, and on a success status returns it to the caller as the "sex" result
 * extra before finishing.
 */
package com.evlalin.user.personal.info;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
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

/**
 * 性别编辑页面
 */
public class SexEditActivity extends BaseActivity {

    // 性别选择
    private static final int WHAT_SEX_SELECT  =   0;

    /**
     * Captured in initView so that processLogic can read the incoming "sex" extra.
     */
    private Intent mIntent;
    /**
     * Source of the stored user id and token sent with the edit request.
     */
    private SharedPreferences sharedPreferences = MyContext.getInstance().getSharedPreferences();

    // <editor-fold desc="视图">
    private LinearLayout sex_back;
    private Button sex_sure;
    // 性别选择
    private int[] mSexLayoutIds = new int[]{R.id.sex_female_layout, R.id.sex_male_layout};
    /**
     * The three view arrays are sized from the id arrays and filled by index in initView. Index 0
     * is the female row and index 1 the male row in every array.
     */
    private LinearLayout[] mSexLayout = new LinearLayout[mSexLayoutIds.length];
    private int[] mSexImgIds = new int[]{R.id.sex_female_img, R.id.sex_male_img};
    private ImageView[] mSexImg = new ImageView[mSexImgIds.length];
    private int[] mSexTxtIds = new int[]{R.id.sex_female_txt, R.id.sex_male_txt};
    private TextView[] mSexTxt = new TextView[mSexTxtIds.length];
    // </editor-fold>

    // <editor-fold desc="变量">
    // 性别选择
    private String mSelectSex   =   "";
    // </editor-fold>

    @Override
    protected void initView(Bundle savedInstanceState) {
        setContentView(R.layout.activity_edit_sex);
        mIntent = getIntent();

        sex_back = (LinearLayout)findViewById(R.id.sex_back);
        sex_sure = (Button)findViewById(R.id.sex_btn);

        // <editor-fold desc="性别选择">
        for ( int i = 0; i < mSexLayoutIds.length; i++ ) {
            mSexLayout[i] = (LinearLayout) findViewById(mSexLayoutIds[i]);
            // Each row gets a listener carrying its own index, so a click on that row selects it.
            mSexLayout[i].setOnClickListener(new MySexSelectListener(i));
            mSexImg[i] = (ImageView) findViewById(mSexImgIds[i]);
            mSexTxt[i] = (TextView)findViewById(mSexTxtIds[i]);
        }
        // </editor-fold>

    }

    @Override
    protected void processLogic(Bundle savedInstanceState) {
        if ( mIntent != null ) {
            // An extra of "1" preselects the male row (index 1); any other value falls back to the
            // female row (index 0).
            if ( mIntent.getStringExtra("sex").equals("1") ) {
                selectSex(1);
            } else {
                selectSex(0);
            }
        } else {
            selectSex(0);
        }
    }

    @Override
    protected void setListener() {
        sex_back.setOnClickListener( new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SexEditActivity.this.finish();
            }
        });

        sex_sure.setOnClickListener( new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The request runs asynchronously; the progress dialog shown next is dismissed by
                // the subscriber callbacks.
                sexEdit();
                showProcessDialog();
            }
        });
    }


    // <editor-fold desc="性别处理">

    private void selectSex(int index) {
        // Walks both rows so that only the chosen one gets the highlighted background, selected
        // icon and main colour, and the other is reset. An index outside 0..1 would reset both
        // rows and leave mSelectSex unchanged.
        for ( int i = 0; i < mSexLayoutIds.length; i++ ) {
            if ( i == index ) {
                mSexLayout[i].setBackgroundResource(R.drawable.bg_rourec_main_block);
                if ( i == 0 ) {
                    mSexImg[i].setImageResource(R.drawable.sex_female_selelcted);
                } else {
                    mSexImg[i].setImageResource(R.drawable.sex_male_selelcted);
                }
                mSexTxt[i].setTextColor(getResources().getColor(R.color.main_color));
                // Row index maps to the server code inversely: index 0 (female) stores "2", index
                // 1 (male) stores "1", which matches the "1" check in processLogic.
                if ( index == 0 ) {
                    mSelectSex = "2";
                } else {
                    mSelectSex = "1";
                }
            } else {
                mSexLayout[i].setBackground(null);
                if ( i == 0 ) {
                    mSexImg[i].setImageResource(R.drawable.sex_female_unselelct);
                } else {
                    mSexImg[i].setImageResource(R.drawable.sex_male_unselelct);
                }
                mSexTxt[i].setTextColor(getResources().getColor(R.color.gray87));
            }
        }
    }

    private void sexEdit() {
        Map<String, String> map = new HashMap<>();
        // The generic edit endpoint takes the field name in u_key and its new value in u_value.
        map.put("u_key", "u_sex");
        map.put("u_value", mSelectSex);
        map.put("u_id", sharedPreferences.getString("user_id", ""));
        map.put("token", sharedPreferences.getString("user_token", ""));
        RetrofitManager.getInstance().createReq(ApiServer.class).personalInfoEdit(map).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe(new Subscriber<BaseResponse>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        showToast("设置失败");
                        dismissProcessDialog();
                    }

                    @Override
                    public void onNext(BaseResponse response) {
                        // On a non-success status no toast is shown and the page stays open; only
                        // the dialog is dismissed.
                        if ( response.getStatus().equals("success") ) {
                            showToast("设置成功");
                            Intent intent = new Intent(SexEditActivity.this, PersonalInfoActivity.class);
                            // The caller receives the same code that was sent, e.g. "2" after
                            // picking the female row.
                            intent.putExtra("sex", mSelectSex);
                            setResult(RESULT_OK, intent);
                            finish();
                        }
                        dismissProcessDialog();
                    }
                });
    }

    /**
     * Remembers its row index so one class can serve both option rows.
     */
    private class MySexSelectListener implements View.OnClickListener {
        int index;

        public MySexSelectListener(int i) {
            index = i;
        }

        @Override
        public void onClick(View v) {
            selectSex(index);
        }
    }
    // </editor-fold>

}
