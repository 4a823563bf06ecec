/*
 * Collects the second-step registration profile and sends it to the server: portrait, nickname,
 * sex, birthday with its zodiac sign, three groups of server-supplied labels, school or company,
 * and hometown. The label groups follow one pattern: the full list is loaded once, a parallel list
 * of Boolean flags holds the selections, and a shorter visible list is rebuilt from both whenever
 * the grid collapses or expands. Submitting validates the fields, uploads everything as a
 * multipart form, marks the user as logged in and connects to RongIM before opening MainActivity.
 * A skip link reaches the same login and connect path without uploading anything.
 */
package com.evlalin.user.login;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.text.InputFilter;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.evlalin.user.R;
import com.evlalin.user.main.BaseActivity;
import com.evlalin.user.main.MainActivity;
import com.evlalin.user.main.MyContext;
import com.evlalin.user.okhttp.ApiServer;
import com.evlalin.user.okhttp.BaseResponse;
import com.evlalin.user.okhttp.RetrofitManager;
import com.evlalin.user.personal.info.InfoLabel;
import com.evlalin.user.personal.info.InfoLabelAdapter;
import com.evlalin.user.util.Validator;
import com.evlalin.user.util.area.AreaWheelPop;
import com.evlalin.user.util.area.AreaWheelPopOnClick;
import com.evlalin.user.util.dialog.Dialog;
import com.evlalin.user.util.dialog.iDialogCancelListener;
import com.evlalin.user.util.view.MyGridView;
import com.evlalin.user.util.view.RoundImageView;
import com.evlalin.user.util.wheelview.DateUtils;
import com.evlalin.user.util.wheelview.ScreenInfo;
import com.evlalin.user.util.wheelview.WheelMain;
import com.google.gson.internal.LinkedTreeMap;
import com.wxpdear.library.RxPhotoTool;
import com.yalantis.ucrop.UCrop;
import com.yalantis.ucrop.UCropActivity;

import io.rong.imkit.RongIM;
import io.rong.imlib.RongIMClient;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * The back key is swallowed in onKeyDown, so this screen is normally left through
 * connectRongCloud, after either a successful upload or the skip confirmation.
 */
public class RegisterNextActivity extends BaseActivity {
    private TextView info_next;
    private FrameLayout info_portrait_upload;
    private RoundImageView info_portrait;
    private EditText info_name_input;
    private RadioGroup info_rg;
    private EditText info_birthday;
    private MyGridView info_help_grid;
    private ImageView info_help_bg;
    private LinearLayout info_help_more_layout;
    private TextView info_help_more;
    private ImageView info_help_more_img;
    private MyGridView info_character_grid;
    private ImageView info_character_bg;
    private LinearLayout info_character_more_layout;
    private TextView info_character_more;
    private ImageView info_character_more_img;
    private MyGridView info_hobby_grid;
    private ImageView info_hobby_bg;
    private LinearLayout info_hobby_more_layout;
    private TextView info_hobby_more;
    private ImageView info_hobby_more_img;
    private EditText info_workplace_input;
    private EditText info_hometown;
    private Button info_sure_btn;

    /**
     * Read once from the app-wide context singleton; user_id, user_token and chat_token are read
     * from it, and is_login is written to it.
     */
    private SharedPreferences sharedPreferences = MyContext.getInstance().getSharedPreferences();

    private PopupWindow popPortrait;
    private PopupWindow popBirthday;
    private WheelMain wheelMainDate;

    private InfoLabelAdapter mHelpAdapter;
    /**
     * Visible entries backing the help grid, rebuilt by showHelpLabel; each is a fresh copy, so a
     * grid item's selected flag only mirrors mHESList.
     */
    private List<InfoLabel> mHelpList = new ArrayList<>();
    /**
     * Selection flags parallel to mHelpArray, one false entry appended per loaded label; index i
     * here always describes mHelpArray index i, and this list is the source the upload and
     * validation read.
     */
    private List<Boolean> mHESList = new ArrayList<>();
    /**
     * Full help label set from the server, in server order; the grid shows a prefix of it, so a
     * grid position equals its index here.
     */
    private List<InfoLabel> mHelpArray = new ArrayList<>();

    /**
     * Checked only by the character and hobby grid listeners; help labels can be selected without
     * this limit.
     */
    public static final int MAX_LABEL = 3;

    private InfoLabelAdapter mCharacterAdapter;
    private List<InfoLabel> mCharacterList = new ArrayList<>();
    /**
     * Selection flags for mCharacterArray, kept index for index in step with it, just like
     * mHESList.
     */
    private List<Boolean> mCSList = new ArrayList<>();

    private List<InfoLabel> mCharacterArray = new ArrayList<>();

    private InfoLabelAdapter mHobbyAdapter;
    private List<InfoLabel> mHobbyList = new ArrayList<>();
    /**
     * Selection flags for mHobbyArray, kept index for index in step with it.
     */
    private List<Boolean> mHSList = new ArrayList<>();

    private List<InfoLabel> mHobbyArray = new ArrayList<>();

    private AreaWheelPop popHometown = new AreaWheelPop();

    /**
     * Row i serves month i+1: the first entry is the sign before that month's cutoff day, the
     * second the sign from the cutoff on.
     */
    private String[][] constellations = new String[][]{{"摩羯座", "水瓶座"}, {"水瓶座", "双鱼座"}, {"双鱼座", "白羊座"}, {"白羊座", "金牛座"},
            {"金牛座", "双子座"}, {"双子座", "巨蟹座"}, {"巨蟹座", "狮子座"}, {"狮子座", "处女座"}, {"处女座", "天秤座"},
            {"天秤座", "天蝎座"}, {"天蝎座", "射手座"}, {"射手座", "摩羯座"}};
    /**
     * Cutoff day for each month, indexed like constellations; getConstellations compares the birth
     * day against it.
     */
    private int[] date = new int[]{20, 19, 21, 20, 21, 22, 23, 23, 23, 24, 23, 22};

    /**
     * Empty until a crop result arrives in onActivityResult; isInputCorrect rejects submission
     * while it is empty.
     */
    private String mPortraitPath = "";
    /**
     * Default "1" is the same code the male radio button sets; the female button sets "2".
     */
    private String mSex = "1";
    /**
     * Only the yyyy-MM-dd part of the picker value, set by the birthday popup confirm button.
     */
    private String mBirthday = "";
    /**
     * Derived from mBirthday by getConstellations in the same confirm handler, so both are always
     * set together.
     */
    private String mZodiac = "";

    @Override
    protected void initView(Bundle savedInstanceState) {
        setContentView(R.layout.activity_register_next);
        info_next = (TextView) findViewById(R.id.info_next);
        info_portrait_upload = (FrameLayout) findViewById(R.id.info_portrait_layout);
        info_portrait = (RoundImageView) findViewById(R.id.info_portrait);
        info_name_input = (EditText) findViewById(R.id.info_nickname_input);
        info_rg = (RadioGroup) findViewById(R.id.info_radio_group);
        info_birthday = (EditText) findViewById(R.id.info_birthday);
        info_help_grid = (MyGridView) findViewById(R.id.info_help_grid);
        mHelpAdapter = new InfoLabelAdapter(this, mHelpList);
        info_help_grid.setAdapter(mHelpAdapter);
        info_help_bg = (ImageView) findViewById(R.id.info_help_bg);
        info_help_more_layout = (LinearLayout) findViewById(R.id.info_help_more_layout);
        info_help_more = (TextView) findViewById(R.id.info_help_more);
        info_help_more_img = (ImageView) findViewById(R.id.info_help_more_img);
        info_character_grid = (MyGridView) findViewById(R.id.info_character_grid);
        mCharacterAdapter = new InfoLabelAdapter(this, mCharacterList);
        info_character_grid.setAdapter(mCharacterAdapter);
        info_character_bg = (ImageView) findViewById(R.id.info_character_bg);
        info_character_more_layout = (LinearLayout) findViewById(R.id.info_character_more_layout);
        info_character_more = (TextView) findViewById(R.id.info_character_more);
        info_character_more_img = (ImageView) findViewById(R.id.info_character_more_img);
        info_hobby_grid = (MyGridView) findViewById(R.id.info_hobby_grid);
        mHobbyAdapter = new InfoLabelAdapter(this, mHobbyList);
        info_hobby_grid.setAdapter(mHobbyAdapter);
        info_hobby_bg = (ImageView) findViewById(R.id.info_hobby_bg);
        info_hobby_more_layout = (LinearLayout) findViewById(R.id.info_hobby_more_layout);
        info_hobby_more = (TextView) findViewById(R.id.info_hobby_more);
        info_hobby_more_img = (ImageView) findViewById(R.id.info_hobby_more_img);
        info_workplace_input = (EditText) findViewById(R.id.info_workplace_input);
        info_hometown = (EditText) findViewById(R.id.info_hometown);
        // Gets the area picker ready with this activity; initHometownPop shows it later.
        popHometown.getInstance(this);
        info_sure_btn = (Button) findViewById(R.id.info_sure_btn);
    }

    @Override
    protected void processLogic(Bundle savedInstanceState) {
        //设置用户名最大输入字符数
        info_name_input.setFilters(new InputFilter[]{new InputFilter.LengthFilter(10)});
        // Starts the asynchronous label load; the progress dialog opened next is closed by that
        // request's onNext or onError.
        queryLabel();
        showProcessDialog();
    }

    @Override
    protected void setListener() {
        // Skip path: after the confirmation dialog's callback, the user is marked logged in and
        // sent on without any profile upload.
        info_next.setOnClickListener(view -> {
            Dialog.showInfoPerfectDialog(RegisterNextActivity.this, new iDialogCancelListener() {
                @Override
                public void onClick() {
                    // commit writes synchronously, so the flag is stored before RongIM connects
                    // and the activity finishes.
                    sharedPreferences.edit().putString("is_login", "logined").commit();
                    connectRongCloud();
                }
            }, null);
        });
        // Tapping again while the popup shows closes it; otherwise a new popup is built each time
        // before it is shown.
        info_portrait_upload.setOnClickListener(view -> {
            if (popPortrait != null && popPortrait.isShowing()) {
                popPortrait.dismiss();
            } else {
                initPortraitPop();
                popPortrait.showAtLocation(view, Gravity.BOTTOM, 0, 0);
            }
        });
        info_rg.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            // Ids other than the two radio buttons leave mSex unchanged.
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                switch (checkedId) {
                    case R.id.info_male_rb:
                        mSex = "1";
                        break;
                    case R.id.info_female_rb:
                        mSex = "2";
                        break;
                }
            }
        });
        info_birthday.setOnClickListener(view -> {
            if (popBirthday != null && popBirthday.isShowing()) {
                popBirthday.dismiss();
            } else {
                initBirthdayPop();
                popBirthday.showAtLocation(view, Gravity.BOTTOM, 0, 0);
            }
        });
        info_help_grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The tapped position is valid for mHESList because the visible list is always a
                // prefix of mHelpArray.
                if (mHelpList.get(position).isSelected()) {
                    mHelpList.get(position).setSelected(false);
                    mHESList.set(position, false);
                } else {
                    mHelpList.get(position).setSelected(true);
                    mHESList.set(position, true);
                }
                // The adapter holds mHelpList itself, so redrawing is enough to show the toggled
                // state.
                mHelpAdapter.notifyDataSetChanged();
            }
        });
        info_help_more_layout.setOnClickListener(view -> {
            // The button caption doubles as the expand state: "更多" means collapsed, "收起" means
            // expanded.
            if (info_help_more.getText().toString().equals("更多")) {
                info_help_bg.setVisibility(View.VISIBLE);
                // Expanding lists every loaded label; the background image shows only while
                // expanded.
                showHelpLabel(mHelpArray.size());
                info_help_more.setText("收起");
                info_help_more_img.setImageResource(R.drawable.purple_up);
            } else if (info_help_more.getText().toString().equals("收起")) {
                info_help_bg.setVisibility(View.GONE);
                // Collapsing shows at most four labels; for example 7 labels collapse to 4, while
                // 3 labels stay 3, so showHelpLabel never reads past the array.
                if (mHelpArray.size() >= 4) {
                    showHelpLabel(4);
                } else {
                    showHelpLabel(mHelpArray.size());
                }
                info_help_more.setText("更多");
                info_help_more_img.setImageResource(R.drawable.purple_down);
            }
        });
        // Same toggle as the help grid, plus the MAX_LABEL cap on turning a label on; turning one
        // off is never blocked.
        info_character_grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (mCharacterList.get(position).isSelected()) {
                    mCharacterList.get(position).setSelected(false);
                    mCSList.set(position, false);
                } else {
                    // The selection count is taken from all flags before this item is added.
                    // Once MAX_LABEL items are on, a fourth tap only shows the toast.
                    int total = 0;
                    for (Boolean selected : mCSList) {
                        if (selected) {
                            total += 1;
                        }
                    }
                    if (total >= MAX_LABEL) {
                        showToast("最多设定" + MAX_LABEL + "个标签");
                    } else {
                        mCharacterList.get(position).setSelected(true);
                        mCSList.set(position, true);
                    }
                }
                mCharacterAdapter.notifyDataSetChanged();
            }
        });
        // Same expand and collapse logic as the help group, applied to character labels.
        info_character_more_layout.setOnClickListener(view -> {
            if (info_character_more.getText().toString().equals("更多")) {
                info_character_bg.setVisibility(View.VISIBLE);
                showCharacterLabel(mCharacterArray.size());
                info_character_more.setText("收起");
                info_character_more_img.setImageResource(R.drawable.purple_up);
            } else if (info_character_more.getText().toString().equals("收起")) {
                info_character_bg.setVisibility(View.GONE);
                if (mCharacterArray.size() >= 4) {
                    showCharacterLabel(4);
                } else {
                    showCharacterLabel(mCharacterArray.size());
                }
                info_character_more.setText("更多");
                info_character_more_img.setImageResource(R.drawable.purple_down);
            }
        });
        // Counts every hobby flag, including labels hidden by collapse, so with 3 flags already
        // on, a fourth tap only shows the toast.
        info_hobby_grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (mHobbyList.get(position).isSelected()) {
                    mHobbyList.get(position).setSelected(false);
                    mHSList.set(position, false);
                } else {
                    int total = 0;
                    for (Boolean selected : mHSList) {
                        if (selected) {
                            total += 1;
                        }
                    }
                    if (total >= MAX_LABEL) {
                        showToast("最多设定" + MAX_LABEL + "个标签");
                    } else {
                        mHobbyList.get(position).setSelected(true);
                        mHSList.set(position, true);
                    }
                }
                mHobbyAdapter.notifyDataSetChanged();
            }
        });
        // Same expand and collapse logic as the help group, applied to hobby labels.
        info_hobby_more_layout.setOnClickListener(view -> {
            if (info_hobby_more.getText().toString().equals("更多")) {
                info_hobby_bg.setVisibility(View.VISIBLE);
                showHobbyLabel(mHobbyArray.size());
                info_hobby_more.setText("收起");
                info_hobby_more_img.setImageResource(R.drawable.purple_up);
            } else if (info_hobby_more.getText().toString().equals("收起")) {
                info_hobby_bg.setVisibility(View.GONE);
                if (mHobbyArray.size() >= 4) {
                    showHobbyLabel(4);
                } else {
                    showHobbyLabel(mHobbyArray.size());
                }
                info_hobby_more.setText("更多");
                info_hobby_more_img.setImageResource(R.drawable.purple_down);
            }
        });
        // Each tap reopens the area picker; the chosen place is written straight into the hometown
        // field.
        info_hometown.setOnClickListener(v -> {
            initHometownPop(v);
        });
        info_sure_btn.setOnClickListener(view -> {
            // The progress dialog is opened only when validation passes; it is closed by the
            // upload's failure paths or by connectRongCloud.
            if (isInputCorrect()) {
                perfectPersonalInfo();
                showProcessDialog();
            }
        });
    }

    private void queryLabel() {
        // The response data is expected to be a map keyed "1", "2" and "3", each a list of maps
        // with cate_id, cate_title and cate_type; the keys fill the help, character and hobby
        // groups in that order.
        RetrofitManager.getInstance().createReq(ApiServer.class)
                .getAllLabels()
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
                        // Any status other than "success" leaves the label lists as they were, but
                        // the dialog is still dismissed below.
                        if (response.getStatus().equals("success")) {
                            // Gson delivers untyped JSON objects as LinkedTreeMap; the keys are
                            // read without a presence check, so each of the three must be present
                            // in the data.
                            LinkedTreeMap<String, List<LinkedTreeMap<String, String>>> map = (LinkedTreeMap) response.getData();
                            mHelpArray.clear();
                            for (int i = 0; i < map.get("1").size(); i++) {
                                InfoLabel item = new InfoLabel();
                                item.setCate_id(map.get("1").get(i).get("cate_id"));
                                item.setCate_title(map.get("1").get(i).get("cate_title"));
                                item.setCate_type(map.get("1").get(i).get("cate_type"));
                                mHelpArray.add(item);
                                // One false flag is appended per label, keeping the flag list the
                                // same length as the array it describes.
                                mHESList.add(false);
                            }
                            // The group starts collapsed with at most four labels visible,
                            // matching the "更多" caption.
                            if (mHelpArray.size() >= 4) {
                                showHelpLabel(4);
                            } else {
                                showHelpLabel(mHelpArray.size());
                            }
                            mCharacterArray.clear();
                            for (int i = 0; i < map.get("2").size(); i++) {
                                InfoLabel item = new InfoLabel();
                                item.setCate_id(map.get("2").get(i).get("cate_id"));
                                item.setCate_title(map.get("2").get(i).get("cate_title"));
                                item.setCate_type(map.get("2").get(i).get("cate_type"));
                                mCharacterArray.add(item);
                                mCSList.add(false);
                            }
                            if (mCharacterArray.size() >= 4) {
                                showCharacterLabel(4);
                            } else {
                                showCharacterLabel(mCharacterArray.size());
                            }
                            mHobbyArray.clear();
                            for (int i = 0; i < map.get("3").size(); i++) {
                                InfoLabel item = new InfoLabel();
                                item.setCate_id(map.get("3").get(i).get("cate_id"));
                                item.setCate_title(map.get("3").get(i).get("cate_title"));
                                item.setCate_type(map.get("3").get(i).get("cate_type"));
                                mHobbyArray.add(item);
                                mHSList.add(false);
                            }
                            if (mHobbyArray.size() >= 4) {
                                showHobbyLabel(4);
                            } else {
                                showHobbyLabel(mHobbyArray.size());
                            }
                        }
                        dismissProcessDialog();
                    }
                });
    }

    private void showHelpLabel(int size) {
        // Rebuilds the visible list from the first size labels, copying each stored flag so
        // selections survive collapse and expand; size must not exceed mHelpArray or mHESList.
        mHelpList.clear();
        for (int i = 0; i < size; i++) {
            InfoLabel item = new InfoLabel();
            item.setCate_id(mHelpArray.get(i).getCate_id());
            item.setCate_title(mHelpArray.get(i).getCate_title());
            item.setSelected(mHESList.get(i));
            item.setHidden(false);
            mHelpList.add(item);
        }
        mHelpAdapter.notifyDataSetChanged();
    }

    private void showCharacterLabel(int size) {
        // Same rebuild as showHelpLabel, fed by mCharacterArray and mCSList.
        mCharacterList.clear();
        for (int i = 0; i < size; i++) {
            InfoLabel item = new InfoLabel();
            item.setCate_id(mCharacterArray.get(i).getCate_id());
            item.setCate_title(mCharacterArray.get(i).getCate_title());
            item.setSelected(mCSList.get(i));
            item.setHidden(false);
            mCharacterList.add(item);
        }
        mCharacterAdapter.notifyDataSetChanged();
    }

    private void showHobbyLabel(int size) {
        // Same rebuild as showHelpLabel, fed by mHobbyArray and mHSList.
        mHobbyList.clear();
        for (int i = 0; i < size; i++) {
            InfoLabel item = new InfoLabel();
            item.setCate_id(mHobbyArray.get(i).getCate_id());
            item.setCate_title(mHobbyArray.get(i).getCate_title());
            item.setSelected(mHSList.get(i));
            item.setHidden(false);
            mHobbyList.add(item);
        }
        mHobbyAdapter.notifyDataSetChanged();
    }

    private boolean isInputCorrect() {
        // Checks run in screen order and stop at the first failure, which is named in a toast;
        // true comes back only when every check passes.
        boolean isCorrect = false;
        if (Validator.isStringNULL(mPortraitPath)) {
            showToast("请上传头像");
        } else if (info_name_input.getText().toString().equals("")) {
            showToast("请输入昵称");
        } else if (Validator.isStringNULL(mBirthday)) {
            showToast("请选择出生年月");
        } else if (!mHESList.contains(true)) {
            showToast("请选择合适您的帮忙性格");
        } else if (!mCSList.contains(true)) {
            showToast("请选择合适您的性格");
        } else if (!mHSList.contains(true)) {
            showToast("请选择您的兴趣");
        } else if (Validator.isStringNULL(info_workplace_input.getText().toString())) {
            showToast("请输入学校/公司");
        } else if (Validator.isStringNULL(info_hometown.getText().toString())) {
            showToast("请选择您的家乡");
        } else {
            isCorrect = true;
        }
        return isCorrect;
    }

    private void perfectPersonalInfo() {
        //创建一个Body
        MultipartBody.Builder builder = new MultipartBody.Builder().setType(MultipartBody.FORM);
        builder.addFormDataPart("u_id", sharedPreferences.getString("user_id", ""));
        builder.addFormDataPart("token", sharedPreferences.getString("user_token", ""));
        builder.addFormDataPart("u_name", info_name_input.getText().toString());
        builder.addFormDataPart("u_sex", mSex);
        builder.addFormDataPart("u_birth", mBirthday);
        builder.addFormDataPart("u_constellation", mZodiac);
        builder.addFormDataPart("u_character", getCharacterString());
        builder.addFormDataPart("u_hobby", getHobbyString());
        builder.addFormDataPart("u_mission", getHelpString());
        builder.addFormDataPart("u_hometown", info_hometown.getText().toString());
        builder.addFormDataPart("u_company", info_workplace_input.getText().toString());
        //创建RequestBody--OkHttp提供创建
        File file = new File(mPortraitPath);
        RequestBody image = RequestBody.create(MediaType.parse("image/png"), file);
        builder.addFormDataPart("u_headimg", file.getName(), image);
        // The API method receives the list of parts rather than the built body.
        List<MultipartBody.Part> parts = builder.build().parts();
        RetrofitManager.getInstance().createReq(ApiServer.class)
                .perfectPersonalInfo(parts)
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
                        // On success, the dialog stays up until connectRongCloud finishes; any
                        // other status just closes it.
                        if (response.getStatus().equals("success")) {
                            showToast("信息完善成功");
                            sharedPreferences.edit().putString("is_login", "logined").commit();
                            connectRongCloud();
                        } else {
                            dismissProcessDialog();
                        }
                    }
                });
    }

    private String getHelpString() {
        // Walks the flags and adds one object for each selected label in list order; for example
        // flags false, true, true give a two-element array from indices 1 and 2. With nothing
        // selected the result is "[]", and after a JSONException it stays "".
        String helpString = "";
        try {
            JSONArray array = new JSONArray();
            for (int i = 0; i < mHESList.size(); i++) {
                if (mHESList.get(i)) {
                    JSONObject object = new JSONObject();
                    object.put("cate_id", mHelpArray.get(i).getCate_id());
                    object.put("cate_title", mHelpArray.get(i).getCate_title());
                    object.put("cate_type", mHelpArray.get(i).getCate_type());
                    array.put(object);
                }
            }
            helpString = array.toString();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return helpString;
    }

    private String getCharacterString() {
        // Same construction as getHelpString, over mCSList and mCharacterArray.
        String characterString = "";
        try {
            JSONArray array = new JSONArray();
            for (int i = 0; i < mCSList.size(); i++) {
                if (mCSList.get(i)) {
                    JSONObject object = new JSONObject();
                    object.put("cate_id", mCharacterArray.get(i).getCate_id());
                    object.put("cate_title", mCharacterArray.get(i).getCate_title());
                    object.put("cate_type", mCharacterArray.get(i).getCate_type());
                    array.put(object);
                }
            }
            characterString = array.toString();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return characterString;
    }

    private String getHobbyString() {
        // Same construction as getHelpString, over mHSList and mHobbyArray.
        String hobbyString = "";
        try {
            JSONArray array = new JSONArray();
            for (int i = 0; i < mHSList.size(); i++) {
                if (mHSList.get(i)) {
                    JSONObject object = new JSONObject();
                    object.put("cate_id", mHobbyArray.get(i).getCate_id());
                    object.put("cate_title", mHobbyArray.get(i).getCate_title());
                    object.put("cate_type", mHobbyArray.get(i).getCate_type());
                    array.put(object);
                }
            }
            hobbyString = array.toString();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return hobbyString;
    }

    private void initPortraitPop() {
        // A new popup is inflated on every open, so its listeners always refer to the current
        // instance.
        View addView = LayoutInflater.from(this).inflate(R.layout.pop_portrait_query, null);
        popPortrait = new PopupWindow(addView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // A colour with zero alpha gives a transparent, non-null background, which PopupWindow
        // needs for outside touches and back presses to dismiss it.
        popPortrait.setBackgroundDrawable(new ColorDrawable(0x000000));
        popPortrait.setAnimationStyle(R.anim.down_in);
        TextView pop_portrait_album = (TextView) addView.findViewById(R.id.pop_portrait_album);
        TextView pop_portrait_takephoto = (TextView) addView.findViewById(R.id.pop_portrait_takephoto);
        LinearLayout pop_portrait_cancel = (LinearLayout) addView.findViewById(R.id.pop_portrait_cancel);
        popPortrait.setFocusable(true);
        popPortrait.setOutsideTouchable(true);
        popPortrait.update();
        // Dims the activity while the popup shows; the dismiss listener below restores full
        // opacity however the popup closes.
        backgroundAlpha(0.5f);
        pop_portrait_album.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The picker result returns through onActivityResult, which passes the image on to
                // cropping.
                RxPhotoTool.openLocalImage(RegisterNextActivity.this);
                popPortrait.dismiss();
            }
        });
        pop_portrait_takephoto.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                RxPhotoTool.openCameraImage(RegisterNextActivity.this);
                popPortrait.dismiss();
            }
        });
        pop_portrait_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popPortrait.dismiss();
            }
        });
        popPortrait.setOnDismissListener(new PopupWindow.OnDismissListener() {

            @Override
            public void onDismiss() {
                backgroundAlpha(1.0f);
            }
        });
    }

    private void initUCrop(Uri uri) {
        // The output file is named from the current time, yyyyMMdd_HHmmss plus .jpeg, inside the
        // app cache directory.
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.CHINA);
        long time = System.currentTimeMillis();
        String imageName = dateFormat.format(new Date(time));
        Uri destinationUri = Uri.fromFile(new File(getCacheDir(), imageName + ".jpeg"));
        UCrop.Options options = new UCrop.Options();
        options.setAllowedGestures(UCropActivity.SCALE, UCropActivity.ROTATE, UCropActivity.ALL);
        options.setToolbarColor(ActivityCompat.getColor(this, R.color.colorPrimary));
        options.setStatusBarColor(ActivityCompat.getColor(this, R.color.colorPrimaryDark));
        options.setMaxScaleMultiplier(5);
        options.setImageToCropBoundsAnimDuration(666);

        // The crop is forced to a square of at most 1000 by 1000 pixels; the result comes back to
        // onActivityResult under UCrop.REQUEST_CROP.
        UCrop.of(uri, destinationUri)
                .withAspectRatio(1, 1)
                .withMaxResultSize(1000, 1000)
                .withOptions(options)
                .start(RegisterNextActivity.this, UCrop.REQUEST_CROP);
    }

    private void initBirthdayPop() {
        // Rebuilt on every open, so the wheel starts from its initial values each time rather than
        // from the last choice.
        View addView = LayoutInflater.from(this).inflate(R.layout.pop_birthday_picker, null);
        popBirthday = new PopupWindow(addView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        popBirthday.setBackgroundDrawable(new ColorDrawable(0x000000));

        popBirthday.setAnimationStyle(R.anim.down_in);
        final TextView pop_cancel = (TextView) addView.findViewById(R.id.pop_cancel);
        final TextView pop_sure = (TextView) addView.findViewById(R.id.pop_sure);
        WindowManager windowManager = (WindowManager) this.getSystemService(Context.WINDOW_SERVICE);
        Display display = windowManager.getDefaultDisplay();
        DisplayMetrics dm = new DisplayMetrics();
        display.getMetrics(dm);
        ScreenInfo screenInfoDate = new ScreenInfo(this);
        wheelMainDate = new WheelMain(addView, true);
        // The wheel gets the screen height from ScreenInfo before the picker is initialised.
        wheelMainDate.screenHeight = screenInfoDate.getHeight();
        wheelMainDate.initDateTimePicker(1990, 0, 1, 0, 0);
        popBirthday.setFocusable(true);
        popBirthday.setOutsideTouchable(true);
        popBirthday.update();
        // Dims the activity as the portrait popup does; onDismiss restores it.
        backgroundAlpha(0.5f);
        pop_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popBirthday.dismiss();
            }
        });
        pop_sure.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The picker time is formatted as "yyyy-MM-dd HH:mm" and split on whitespace, so
                // the first piece is just the yyyy-MM-dd date.
                String time = DateUtils.formateStringH(wheelMainDate.getTime().toString(), "yyyy-MM-dd HH:mm");
                String[] array = time.split("\\s+");
                mBirthday = array[0];
                mZodiac = getConstellations(mBirthday);
                // The field shows the date followed by the sign in full-width brackets; only
                // mBirthday and mZodiac are uploaded.
                info_birthday.setText(mBirthday + "（" + mZodiac + "）");
                popBirthday.dismiss();
            }
        });
        popBirthday.setOnDismissListener(new PopupWindow.OnDismissListener() {

            @Override
            public void onDismiss() {
                backgroundAlpha(1.0f);
            }
        });
    }

    private void initHometownPop(View view) {
        popHometown.showPopw(view, new AreaWheelPopOnClick() {
            @Override
            public void sureOnClick(int identity, int province, int city, String provinceName, String cityName, String localArea) {
                // The hometown is stored as province, city and area joined by single spaces;
                // cancelling leaves the field unchanged.
                info_hometown.setText(provinceName + " " + cityName + " " + localArea);
            }

            @Override
            public void cancelOnClick() {
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled or failed results are ignored, so mPortraitPath keeps its previous value.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                // 拍照返回
                case 5001:
                    // The camera writes to a URI kept by RxPhotoTool, so no intent data is read
                    // here.
                    initUCrop(RxPhotoTool.imageUriFromCamera);
                    break;
                // 相册选择返回
                case 5002:
                    // Gallery picks carry the chosen image URI in the result intent.
                    Uri selectedUri = data.getData();
                    initUCrop(selectedUri);
                    break;
                case UCrop.REQUEST_CROP:
                    final Uri resultUri = UCrop.getOutput(data);
                    // The crop output path becomes the portrait that perfectPersonalInfo uploads.
                    mPortraitPath = resultUri.getPath();
                    if (mPortraitPath != null) {
                        // Decoding is only for the preview; a null bitmap skips the image update.
                        Bitmap bitmap = BitmapFactory.decodeFile(mPortraitPath);
                        if (bitmap != null) {
                            setUserPhoto(bitmap);
                        }
                    }
                    break;
            }
        }
    }

    public void setUserPhoto(Bitmap bitmap) {
        // onActivityResult only passes a non-null bitmap, so the toast branch serves other
        // callers.
        if (bitmap != null) {
            info_portrait.setImageBitmap(bitmap);
        } else {
            showToast("未获取到图片");
        }
    }

    //获取星座
    private String getConstellations(String birth) {
        // Expects yyyy-MM-dd, so the month must be 1 to 12. For month 3, day 25: index 2, cutoff
        // 21, and 25 is not below it, so the second sign of row 2 is returned; day 20 would return
        // the first.
        String[] content = birth.split("-");
        int index = Integer.parseInt(content[1]) - 1;
        int day = date[index];
        String[] cl = constellations[index];
        if (Integer.parseInt(content[2]) >= day) {
            return cl[1];
        }
        return cl[0];
    }

    private void connectRongCloud() {
        // The chat token is read from preferences; if it is missing, the empty default is passed
        // to RongIM.connect.
        String token = sharedPreferences.getString("chat_token", "");
        RongIM.connect(token, new RongIMClient.ConnectCallback() {
            @Override
            public void onTokenIncorrect() {
                showToast("连接失败，需要重新获取 Token");
                dismissProcessDialog();
            }

            @Override
            public void onSuccess(String userID) {
                // Opens the main screen on tab index 0 and finishes this activity, so it is no
                // longer in the back stack.
                Intent intent = new Intent(RegisterNextActivity.this, MainActivity.class);
                intent.putExtra("index", 0);
                startActivity(intent);
                finish();
                dismissProcessDialog();
            }

            @Override
            public void onError(RongIMClient.ErrorCode errMsg) {
                // A connection error is logged but still goes to the main screen the same way as
                // success.
                Log.e("TAG", "errCode=" + errMsg);
                Intent intent = new Intent(RegisterNextActivity.this, MainActivity.class);
                intent.putExtra("index", 0);
                startActivity(intent);
                finish();
                dismissProcessDialog();
            }
        });
    }

    /**
     * 重写OnKeyDown事件，屏蔽物理返回键
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Returning true consumes the key, so the default back handling never finishes the
            // activity.
            return true;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }

    public void backgroundAlpha(float bgAlpha) {
        // Changes the alpha of this activity's whole window; popups pass 0.5 when they open and
        // 1.0 when dismissed.
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        lp.alpha = bgAlpha;
        getWindow().setAttributes(lp);
    }
}
