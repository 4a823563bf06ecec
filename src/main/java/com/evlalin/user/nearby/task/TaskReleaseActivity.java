/*
 * Runs the screen where a logged-in user publishes a paid task and then pays for it. The form
 * collects a category from server labels, content, address, a start time, two money amounts and up
 * to three images. On confirm it posts either a plain map or a multipart body, and the server's
 * order id and type are stored in oId and oType. A pay-way popup then branches three ways: balance
 * (fund check, password, hashed payment), Alipay (SDK on a worker thread, result back through
 * mHandler) or WeChat (PayReq handed to the app, result queried in onResume). A confirmed payment
 * deletes the compressed image copies and finishes the activity.
 */
package com.evlalin.user.nearby.task;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.evlalin.user.R;
import com.evlalin.user.discover.banner.EnrollEntity;
import com.evlalin.user.discover.release.DiaryAlbumAdapter;
import com.evlalin.user.discover.release.ItemAlbum;
import com.evlalin.user.login.LoginActivity;
import com.evlalin.user.main.BaseActivity;
import com.evlalin.user.main.MyContext;
import com.evlalin.user.okhttp.ApiServer;
import com.evlalin.user.okhttp.BaseResponse;
import com.evlalin.user.okhttp.RetrofitManager;
import com.evlalin.user.personal.certify.SaveTestPhotoInstance;
import com.evlalin.user.personal.info.InfoLabel;
import com.evlalin.user.personal.setting.PayPassSetActivity;
import com.evlalin.user.util.AliPayResult;
import com.evlalin.user.util.CashierInputFilter;
import com.evlalin.user.util.MD5;
import com.evlalin.user.util.NumberPickerView;
import com.evlalin.user.util.cropimg.FileSizeUtil;
import com.evlalin.user.util.cropimg.FileUtils;
import com.evlalin.user.util.dialog.Dialog;
import com.evlalin.user.util.dialog.iDialogConfirmListener;
import com.evlalin.user.util.imgbrowser.ImageBrowserActivity;
import com.evlalin.user.util.paykeybord.OnPayKeyClick;
import com.evlalin.user.util.paykeybord.OnPayWayClick;
import com.evlalin.user.util.paykeybord.PayPassPop;
import com.evlalin.user.util.paykeybord.PayWayPop;
import com.evlalin.user.util.view.MyGridView;
import com.evlalin.user.util.wheelview.DateUtils;
import com.evlalin.user.util.wheelview.JudgeDate;
import com.evlalin.user.util.wheelview.ScreenInfo;
import com.evlalin.user.util.wheelview.WheelMain;
import com.alipay.sdk.app.PayTask;
import com.google.gson.internal.LinkedTreeMap;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import me.nereo.multi_image_selector.MultiImageSelector;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class TaskReleaseActivity extends BaseActivity {

    /**
     * Intent extra read in processLogic to pick the title; it is compared against SOURCE_TASK and
     * SOURCE_PERSON.
     */
    public static final String KEY_SOURCE = "source";   // task-任务  person-找TA
    /**
     * Intent extra forwarded unchanged as the accu_id field by both release requests.
     */
    public static final String KEY_USER_ID = "uid";

    /**
     * Request code given to the image selector and matched again in onActivityResult.
     */
    private static final int REQUEST_IMAGE = 2;
    /**
     * Message what value used by the Alipay worker thread when it posts its result to mHandler.
     */
    private static final int SDK_PAY_FLAG = 1;
    /**
     * Image limit, used both as the selector's maximum and as the grid cap: the grid shows a
     * trailing add tile only while it holds fewer entries than this.
     */
    private static final int PICTURE_COUNT = 3;

    public static final String SOURCE_TASK = "task";
    public static final String SOURCE_PERSON = "person";

    /**
     * Created in processLogic and used only by wxPay to hand the PayReq to the WeChat app.
     */
    private IWXAPI api;

    /**
     * Source of is_login, user_id, user_token and is_set, which are read by the login check, every
     * request and the balance-payment branch.
     */
    private SharedPreferences sharedPreferences = MyContext.getInstance().getSharedPreferences();

    private LinearLayout release_back;
    private TextView release_title;
    private FrameLayout release_skill_layout;
    private TextView release_skill;
    private EditText release_content_input;
    private EditText release_address_input;
    private TextView release_start_time;
    private EditText release_pay_money;
    private EditText release_travel_cost;
    private MyGridView release_grid_view;
    private List<InfoLabel> mSkillList = new ArrayList<>();
    private Button release_sure_btn;

    /**
     * Launching intent, kept so the source and uid extras can be read after initView.
     */
    private Intent paramInt;
    private PopupWindow popSkill;
    private PopupWindow popSelectTime;
    /**
     * Category titles, index-aligned with mSkillList by showSkillList; null until the first label
     * load succeeds, which makes a category tap re-query instead of opening the picker.
     */
    private String[] mSkills;

    /**
     * 时间选择器
     */
    private WheelMain wheelMainDate;

    /**
     * Cleared by compareTime when the chosen start is earlier than now, and set again by the next
     * accepted pick; isInputCorrect refuses to publish while it is false.
     */
    private boolean isTimeRight = true;
    private DiaryAlbumAdapter mAlbumAdapter;
    /**
     * Grid model: the picked images in selection order, followed by an add tile while below
     * PICTURE_COUNT.
     */
    private List<ItemAlbum> mAlbumList = new ArrayList<>();
    /**
     * Original paths of the picked images, replaced wholesale by each selector result; also passed
     * back to the selector as its preselection and to the image browser.
     */
    private ArrayList<String> mSelectPath = new ArrayList<>();
    /**
     * Paths actually uploaded, index-aligned with mSelectPath; each entry is either the original
     * file or its compressed copy.
     */
    private ArrayList<String> mUploadImgPath = new ArrayList<>();
    /**
     * Compressed copies written by this screen, deleted when payment succeeds or the user leaves
     * through finishActivity.
     */
    private ArrayList<String> mSmallImgPath = new ArrayList<>();

    /**
     * Chosen category title; empty means no choice yet. The release methods map it back to a
     * cate_id by title.
     */
    private String mSkill = "";
    /**
     * Formatted as yyyy-MM-dd HH:mm. It is overwritten on every time-picker confirm, even when
     * that time is then rejected, so a past time is caught through isTimeRight rather than here.
     */
    private String mStartTime = "";

    /**
     * Order id and type from a successful release; every payment and payment-check call sends
     * both. Non-empty values mean an order exists.
     */
    private String oId = "";
    private String oType = "";

    /**
     * Not reassigned anywhere in this class, so the onResume check effectively depends only on
     * whether an order exists.
     */
    private String payWay = "wx";

    @Override
    protected void onResume() {
        super.onResume();
        // Returning from the WeChat app resumes this activity, so querying here picks up that
        // payment's outcome. Before any release oId is empty, so the query is skipped.
        if (payWay.equals("wx") && !oId.equals("") && !oType.equals("")) {   // 已有订单时查询支付结果
            checkOtherPay();
        }
    }

    @Override
    protected void initView(Bundle savedInstanceState) {
        setContentView(R.layout.activity_task_release);
        paramInt = getIntent();
        release_back = findViewById(R.id.release_back);
        release_title = findViewById(R.id.release_title);
        release_skill_layout = findViewById(R.id.release_skill_layout);
        release_skill = findViewById(R.id.release_skill);
        release_content_input = findViewById(R.id.release_content_input);
        release_address_input = findViewById(R.id.release_address_input);
        release_start_time = findViewById(R.id.release_start_time);
        release_pay_money = findViewById(R.id.release_pay_money);
        release_travel_cost = findViewById(R.id.release_travel_cost);
        release_grid_view = findViewById(R.id.release_grid_view);
        // The adapter is given mAlbumList; every later edit to that list is followed by
        // notifyDataSetChanged so the grid redraws.
        mAlbumAdapter = new DiaryAlbumAdapter(this, mAlbumList);
        release_grid_view.setAdapter(mAlbumAdapter);
        release_sure_btn = findViewById(R.id.release_sure_btn);
    }

    @Override
    protected void processLogic(Bundle savedInstanceState) {
        // Any other source value leaves the layout's default title in place.
        if (paramInt.getStringExtra(KEY_SOURCE).equals(SOURCE_TASK)) {
            release_title.setText("发布任务");
        } else if (paramInt.getStringExtra(KEY_SOURCE).equals(SOURCE_PERSON)) {
            release_title.setText("找TA帮忙");
        }

        api = WXAPIFactory.createWXAPI(this, "WX_APP_ID_PLACEHOLDER", false);

        // Labels are requested up front so the category picker has entries. A tap that arrives
        // before they load triggers another request instead.
        queryLabel();

        // One CashierInputFilter array is shared by both money fields, so they are restricted in
        // the same way.
        InputFilter[] filters = {new CashierInputFilter()};
        release_pay_money.setFilters(filters);
        release_travel_cost.setFilters(filters);
        // The list is still empty here, so this places the single add tile that opens the image
        // selector.
        if (mAlbumList.size() < PICTURE_COUNT)
            mAlbumList.add(new ItemAlbum("", "", true, false, "1"));
        mAlbumAdapter.notifyDataSetChanged();
    }

    @Override
    protected void setListener() {
        release_back.setOnClickListener(this);
        release_skill_layout.setOnClickListener(this);
        release_start_time.setOnClickListener(this);
        release_travel_cost.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                if (!TextUtils.isEmpty(s.toString())) {
                    if (Double.valueOf(s.toString()) > 50.0) {
                    }
                }
            }
        });

        release_grid_view.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Picked images sit before the add tile, so a grid position is also the matching
                // index into mSelectPath for the browser.
                if (mAlbumList.get(position).isAdd()) {
                    pickImage();
                } else {
                    Intent intent = new Intent(TaskReleaseActivity.this, ImageBrowserActivity.class);
                    intent.putExtra("position", position);
                    intent.putExtra("albums", mSelectPath);
                    intent.putExtra("source", "local");
                    startActivity(intent);
                    overridePendingTransition(R.anim.zoom_enter, 0);
                }
            }
        });
        release_grid_view.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                // A long press only marks an image so that onDelete will act on it; the add tile
                // is ignored. Returning true consumes the event so no item click follows.
                if (!mAlbumList.get(position).isAdd()) {
                    if (!mAlbumList.get(position).isDelete()) {
                        mAlbumList.get(position).setDelete(true);
                    }
                    mAlbumAdapter.notifyDataSetChanged();
                }
                return true;
            }
        });

        mAlbumAdapter.setOnDeleteListener(new DiaryAlbumAdapter.onDeleteListener() {
            @Override
            public void onDelete(View v, int position) {
                // Only marked items are removed. The same index is dropped from all three lists to
                // keep them aligned. Example: three images and no add tile, delete index 1, two
                // images remain with an image last, so an add tile is appended. With two images
                // plus an add tile, deleting one leaves the add tile last, so nothing is added.
                if (mAlbumList.get(position).isDelete()) {
                    mSelectPath.remove(position);
                    mUploadImgPath.remove(position);
                    mAlbumList.remove(position);
                    if (mAlbumList.size() < PICTURE_COUNT && !mAlbumList.get(mAlbumList.size() - 1).isAdd()) {
                        mAlbumList.add(new ItemAlbum("", "", true, false, "1"));
                    }
                    release_grid_view.invalidate();
                    mAlbumAdapter.notifyDataSetChanged();
                }
            }
        });

        release_sure_btn.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.release_back:   // 返回
                finishActivity();
                break;

            // If labels have not loaded, the tap only re-requests them; the user must tap again
            // once they arrive.
            case R.id.release_skill_layout:   // 任务类型
                hideSoftInput();
                if (mSkills == null) {
                    queryLabel();
                    break;
                }
                initSkillPop();
                popSkill.showAtLocation(v, Gravity.BOTTOM, 0, 0);
                break;

            case R.id.release_start_time:   // 开始时间
                hideSoftInput();
                // "start" is the only type passed, and the picker's confirm handler writes
                // mStartTime only for that value.
                initSelectTimePop("start");
                popSelectTime.showAtLocation(v, Gravity.BOTTOM, 0, 0);
                break;

            case R.id.release_sure_btn:   //确认发布
                // Login is recognised solely by the is_login preference holding "logined";
                // otherwise a login prompt is shown.
                if (sharedPreferences.getString("is_login", "").equals("logined")) {
                    // The button-text check runs before validation, so validation toasts appear
                    // only while the button shows its publish label. The variant with images is
                    // chosen whenever at least one image is picked.
                    if (release_sure_btn.getText().toString().equals("确认发布") && isInputCorrect()) {
                        if (mSelectPath.size() > 0) {
                            taskReleasePics(v);
                        } else {
                            taskRelease(v);
                        }
                        // The request is asynchronous and its callbacks run on the main thread, so
                        // this dialog is shown before any callback can dismiss it.
                        showProcessDialog();
                    }
                } else {
                    toLogin();
                }
                break;
            default:
                break;
        }
    }

    /**
     * Fetches all labels and keeps only the group under key "1". Every outcome dismisses the
     * progress dialog, and a failure also shows a toast.
     */
    private void queryLabel() {
        RetrofitManager.getInstance()
                .createReq(ApiServer.class)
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
                        showToast("技能列表加载失败");
                    }

                    @Override
                    public void onNext(BaseResponse response) {
                        if (response.getStatus().equals("success")) {
                            // Gson leaves the untyped data as nested LinkedTreeMaps: a map from
                            // group key to a list of maps holding cate_id, cate_title and
                            // cate_type.
                            LinkedTreeMap<String, List<LinkedTreeMap<String, String>>> responseMap = (LinkedTreeMap<String, List<LinkedTreeMap<String, String>>>) response.getData();
                            showSkillList(responseMap.get("1"));
                        }
                        dismissProcessDialog();
                    }
                });
    }

    /**
     * Rebuilds both lists in one pass in the same order, so mSkills[i] is the title of
     * mSkillList.get(i).
     */
    private void showSkillList(List<LinkedTreeMap<String, String>> data) {
        mSkillList.clear();
        mSkills = new String[data.size()];
        for (int i = 0; i < data.size(); i++) {
            InfoLabel label = new InfoLabel();
            label.setCate_id(data.get(i).get("cate_id"));
            label.setCate_title(data.get(i).get("cate_title"));
            label.setCate_type(data.get(i).get("cate_type"));
            mSkillList.add(label);

            mSkills[i] = data.get(i).get("cate_title");
        }
    }

    /**
     * The current mSelectPath is passed as the preselection, so reopening the selector keeps
     * earlier choices; its result then replaces the whole selection in onActivityResult.
     */
    private void pickImage() {
        boolean showCamera = true;
        MultiImageSelector selector = MultiImageSelector.create(this);
        selector.showCamera(showCamera);
        selector.count(PICTURE_COUNT);
        selector.multi();
        // 原始图片
        selector.origin(mSelectPath);
        selector.start(this, REQUEST_IMAGE);
    }

    /**
     * 如果输入框为空,或者输入错误,那么不能发布
     */
    private boolean isInputCorrect() {
        // Checks run in a fixed order and only the first problem is reported. The two money fields
        // are not checked here.
        if (mSkill.equals("")) {
            showToast("请选择任务类型");
        } else if (release_content_input.getText().toString().equals("")) {
            showToast("请输入任务内容");
        } else if (release_address_input.getText().toString().equals("")) {
            showToast("请输入地点");
        } else if (mStartTime.equals("")) {
            showToast("请选择开始时间");
        } else if (!isTimeRight) {
            showToast("您的时间有误，请重新选择");
        } else {
            return true;
        }
        return false;
    }

    //创建任务-不带图片
    private void taskRelease(final View view) {
        // Linear search by title; if titles repeat, the last match wins, and if none matches
        // cateId stays empty.
        String cateId = "";
        for (int i = 0; i < mSkillList.size(); i++) {
            if (mSkillList.get(i).getCate_title().equals(mSkill)) {
                cateId = mSkillList.get(i).getCate_id();
            }
        }

        Map<String, String> map = new HashMap<>();
        map.put("u_id", sharedPreferences.getString("user_id", ""));
        map.put("token", sharedPreferences.getString("user_token", ""));
        map.put("cate_id", cateId);
        map.put("cate_title", mSkill);
        map.put("mo_area", release_address_input.getText().toString().trim());
        map.put("mo_gmt_start", release_start_time.getText().toString());
        map.put("mo_detail", release_content_input.getText().toString().trim());
        // The travel-cost field is sent as mo_commision and the pay field as mo_cost. Values in
        // this map are trimmed, while the multipart variant sends them as typed.
        map.put("mo_commision", release_travel_cost.getText().toString().trim());
        map.put("mo_cost", release_pay_money.getText().toString().trim());
        map.put("accu_id", paramInt.getStringExtra(KEY_USER_ID));

        RetrofitManager.getInstance()
                .createReq(ApiServer.class)
                .taskRelease(map)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe(new Subscriber<EnrollEntity>() {
                    @Override
                    public void onCompleted() {
                    }

                    @Override
                    public void onError(Throwable e) {
                        dismissProcessDialog();
                    }

                    @Override
                    public void onNext(EnrollEntity response) {
                        // On success the order is kept in oId and oType, and the pay-way popup
                        // opens with the balance option enabled.
                        if (response.getStatus().equals("success")) {
                            oId = response.getData().getId();
                            oType = response.getData().getType();
                            showPayWay(view, true);
                        } else {
                            showToast("发布失败");
                        }
                        dismissProcessDialog();
                    }
                });
    }

    //创建任务-带图片
    private void taskReleasePics(final View view) {
        String cateId = "";
        for (int i = 0; i < mSkillList.size(); i++) {
            if (mSkillList.get(i).getCate_title().equals(mSkill)) {
                cateId = mSkillList.get(i).getCate_id();
            }
        }

        // Carries the same text fields as taskRelease, plus number, the count of picked images.
        MultipartBody.Builder builder = new MultipartBody.Builder().setType(MultipartBody.FORM);
        builder.addFormDataPart("u_id", sharedPreferences.getString("user_id", ""));
        builder.addFormDataPart("token", sharedPreferences.getString("user_token", ""));
        builder.addFormDataPart("cate_id", cateId);
        builder.addFormDataPart("cate_title", mSkill);
        builder.addFormDataPart("mo_area", release_address_input.getText().toString());
        builder.addFormDataPart("mo_gmt_start", release_start_time.getText().toString());
        builder.addFormDataPart("mo_detail", release_content_input.getText().toString());
        builder.addFormDataPart("mo_commision", release_travel_cost.getText().toString());
        builder.addFormDataPart("mo_cost", release_pay_money.getText().toString());
        builder.addFormDataPart("number", "" + mSelectPath.size());
        builder.addFormDataPart("accu_id", paramInt.getStringExtra(KEY_USER_ID));

        // Each file becomes pic1, pic2 and so on in upload order. A compressed copy is sent in
        // place of any oversized original, and every file is declared as image/png.
        for (int i = 0; i < mUploadImgPath.size(); i++) {
            File file = new File(mUploadImgPath.get(i));
            RequestBody imageBody = RequestBody.create(MediaType.parse("image/png"), file);
            builder.addFormDataPart("pic" + (i + 1), file.getName(), imageBody);
        }

        // Only the built parts are handed to the API call, which takes the list of parts rather
        // than a single body.
        List<MultipartBody.Part> parts = builder.build().parts();

        RetrofitManager.getInstance()
                .createReq(ApiServer.class)
                .taskReleasePics(parts)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe(new Subscriber<EnrollEntity>() {
                    @Override
                    public void onCompleted() {
                    }

                    @Override
                    public void onError(Throwable e) {
                        dismissProcessDialog();
                    }

                    @Override
                    public void onNext(EnrollEntity response) {
                        if (response.getStatus().equals("success")) {
                            oId = response.getData().getId();
                            oType = response.getData().getType();
                            showPayWay(view, true);
                        } else {
                            showToast("发布失败");
                        }
                        dismissProcessDialog();
                    }
                });
    }

    /**
     * 技能类型选择弹窗
     */
    private void initSkillPop() {
        // A new popup and picker are built on every open, so the picker always shows the current
        // mSkills.
        View view = LayoutInflater.from(this).inflate(R.layout.pop_task_picker, null);
        popSkill = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // A background drawable is set so the outside-touch and back-key dismissal configured
        // below take effect.
        popSkill.setBackgroundDrawable(new ColorDrawable(0));
        popSkill.setAnimationStyle(R.anim.down_in);

        TextView pop_cancel = view.findViewById(R.id.pop_cancel);
        TextView pop_sure = view.findViewById(R.id.pop_sure);
        NumberPickerView pop_picker = view.findViewById(R.id.pop_picker);

        pop_picker.refreshByNewDisplayedValues(mSkills);

        popSkill.setFocusable(true);
        popSkill.setOutsideTouchable(true);
        popSkill.update();

        // The screen is dimmed while the popup is open. The dismiss listener restores full
        // opacity, so cancel, confirm and outside taps all undim it.
        backgroundAlpha(0.5f);
        // A one-element array lets the listener below record the last title scrolled to; it stays
        // null until the picker moves.
        final String[] selected_time = new String[1];
        pop_picker.setOnValueChangedListener(new NumberPickerView.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPickerView picker, int oldVal, int newVal) {
                // The picker value is offset by its minimum to index the displayed titles.
                // Example: minimum 0 and newVal 2 give the third title.
                String[] content = picker.getDisplayedValues();
                if (content != null)
                    selected_time[0] = content[newVal - picker.getMinValue()];
            }
        });

        pop_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popSkill.dismiss();
            }
        });

        pop_sure.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Confirming without scrolling never fires the change listener, so the first title
                // is taken.
                if (selected_time[0] != null) {
                    release_skill.setText(selected_time[0]);
                    mSkill = selected_time[0];
                } else {
                    release_skill.setText(mSkills[0]);
                    mSkill = mSkills[0];
                }
                popSkill.dismiss();
            }
        });

        popSkill.setOnDismissListener(new PopupWindow.OnDismissListener() {

            @Override
            public void onDismiss() {
                backgroundAlpha(1f);
            }
        });
    }

    /**
     * 时间选择弹窗
     */
    private void initSelectTimePop(final String type) {
        View view = LayoutInflater.from(this).inflate(R.layout.pop_date_picker, null);
        popSelectTime = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        popSelectTime.setBackgroundDrawable(new ColorDrawable(0));
        popSelectTime.setAnimationStyle(R.anim.down_in);

        TextView pop_cancel = view.findViewById(R.id.pop_cancel);
        TextView pop_sure = view.findViewById(R.id.pop_sure);

        WindowManager manager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
        Display defaultDisplay = manager.getDefaultDisplay();
        DisplayMetrics outMetrics = new DisplayMetrics();
        defaultDisplay.getMetrics(outMetrics);
        ScreenInfo screenInfoDate = new ScreenInfo(this);
        wheelMainDate = new WheelMain(view, true);
        wheelMainDate.screenHeight = screenInfoDate.getHeight();

        // The calendar starts at the current moment and is replaced only if currentTime passes
        // JudgeDate; a parse failure is printed and the current moment kept.
        String currentTime = DateUtils.currentMonth().toString();
        Calendar calendar = Calendar.getInstance();
        if (JudgeDate.isDate(currentTime, "yyyy-MM-DD")) {
            try {
                calendar.setTime(new Date(currentTime));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        int year = calendar.get(Calendar.YEAR);
        // Calendar.MONTH is zero-based and is passed to the wheel unchanged.
        int month = calendar.get(Calendar.MONTH);
        int day = calendar.get(Calendar.DAY_OF_MONTH);
        int hours = calendar.get(Calendar.HOUR_OF_DAY);
        int minute = calendar.get(Calendar.MINUTE);

        wheelMainDate.initDateTimePicker(year, month, day, hours, minute);

        popSelectTime.setFocusable(true);
        popSelectTime.setOutsideTouchable(true);
        popSelectTime.update();

        backgroundAlpha(0.5f);

        pop_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popSelectTime.dismiss();
            }
        });

        pop_sure.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The wheel time is reformatted to yyyy-MM-dd HH:mm, the same pattern compareTime
                // parses.
                String time = wheelMainDate.getTime().toString();
                if (type.equals("start")) {
                    mStartTime = DateUtils.formateStringH(time, "yyyy-MM-dd HH:mm");
                }

                // On rejection the field keeps its previous text, but mStartTime already holds the
                // rejected value and isTimeRight is false, so publishing stays blocked until a
                // valid pick.
                if (!compareTime(mStartTime)) {
                    showToast("您的时间有误，请重新选择");
                } else {
                    if (type.equals("start"))
                        release_start_time.setText(DateUtils.formateStringH(time, "yyyy-MM-dd HH:mm"));
                    isTimeRight = true;
                }
                popSelectTime.dismiss();
            }
        });

        popSelectTime.setOnDismissListener(new PopupWindow.OnDismissListener() {

            @Override
            public void onDismiss() {
                backgroundAlpha(1f);
            }
        });
    }

    /**
     * Returns false and clears isTimeRight when start is earlier than now; it never sets
     * isTimeRight to true itself.
     */
    private boolean compareTime(String start) {
        boolean flag = true;
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm");
        Date curDate = new Date(System.currentTimeMillis());
        // Now is formatted and reparsed at minute precision, so seconds are dropped before
        // comparing.
        String current = sdf.format(curDate);

        String minTime = current;
        String maxTime = start;

        Date minDate = null;
        Date maxDate = null;
        try {
            minDate = sdf.parse(minTime);
            maxDate = sdf.parse(maxTime);
        } catch (ParseException e) {
            e.printStackTrace();
        }

        // Positive means the start is before now. Example: now 10:30:45 becomes 10:30, so a start
        // of 10:30 gives 0 and is accepted, while 10:29 gives 60000 and is rejected.
        long diff = minDate.getTime() - maxDate.getTime();

        // 开始时间早于当前时间则标记时间有误
        if (diff > 0) {
            isTimeRight = false;
            flag = false;
        } else {
            flag = true;
        }
        return flag;
    }

    /**
     * 选择支付方式
     */
    private void showPayWay(final View view, boolean hasYuePay) {
        PayWayPop.getInstance()
                .with(this, hasYuePay)
                .showPayPop(view, new OnPayWayClick() {
                    @Override
                    public void sureOnClick(String way) {
                        if (way.equals("yue")) {
                            checkYuePay(view);
                        }
                        if (way.equals("zhifu")) {
                            zfPay();
                            showProcessDialog();
                        }
                        if (way.equals("weixin")) {
                            wxPay();
                            showProcessDialog();
                        }
                    }
                });
    }

    /**
     * 余额支付-判断余额是否充足
     */
    private void checkYuePay(final View view) {
        // Asks the server whether the balance covers order oId of type oType before any password
        // is requested.
        Map<String, String> map = new HashMap<>();
        map.put("u_id", sharedPreferences.getString("user_id", ""));
        map.put("token", sharedPreferences.getString("user_token", ""));
        map.put("id", oId);
        map.put("type", oType);

        RetrofitManager.getInstance()
                .createReq(ApiServer.class)
                .checkYuePay(map)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe(new Subscriber<BaseResponse>() {
                    @Override
                    public void onCompleted() {
                    }

                    @Override
                    public void onError(Throwable e) {
                        Log.e("TAG", "e:" + e.toString());
                        dismissProcessDialog();
                    }

                    @Override
                    public void onNext(BaseResponse response) {
                        if (response.getStatus().equals("success")) {
                            // An is_set value of "1" means a payment password exists; otherwise
                            // the user is offered the password-setting screen instead of the
                            // keyboard.
                            if (sharedPreferences.getString("is_set", "").equals("1"))
                                showPayKeyboard(view);
                            else {
                                //当未设置支付密码  余额支付时 弹框提示
                                Dialog.showDialog(TaskReleaseActivity.this, "您还未设置支付密码，请前往设置", null, new iDialogConfirmListener() {
                                    @Override
                                    public void onClick() {
                                        Intent intent = new Intent(TaskReleaseActivity.this, PayPassSetActivity.class);
                                        intent.putExtra("source", "zfset");
                                        startActivity(intent);
                                    }
                                });
                            }
                        } else if (((String) response.getData()).equals("404")) {
                            //当账户余额不足时  选择其他支付方式
                            Dialog.showDialog(TaskReleaseActivity.this, "账户余额不足，是否换为其他支付方式", null, new iDialogConfirmListener() {
                                @Override
                                public void onClick() {
                                    showPayWay(view, false);
                                }
                            });
                        }
                        dismissProcessDialog();
                    }
                });
    }

    /**
     * The entered password is hashed with the MD5 helper before it is sent. If hashing throws, the
     * exception is printed and no payment request is made.
     */
    private void showPayKeyboard(final View view) {
        PayPassPop.getInstance()
                .with(this)
                .showPayPop(view, new OnPayKeyClick() {
                    @Override
                    public void sureOnClick(String s) {
                        try {
                            yuePay(MD5.getMD5(s));
                            showProcessDialog();
                        } catch (InvalidKeyException e) {
                            e.printStackTrace();
                        } catch (NoSuchAlgorithmException e) {
                            e.printStackTrace();
                        } catch (UnsupportedEncodingException e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void cancelOnClick() {
                    }
                });
    }

    /**
     * 余额支付
     */
    private void yuePay(String payPass) {
        // On success the compressed copies are deleted and the activity finishes. Failures map
        // 402, 403 and 404 to specific toasts; other codes show nothing.
        Map<String, String> map = new HashMap<>();
        map.put("u_id", sharedPreferences.getString("user_id", ""));
        map.put("token", sharedPreferences.getString("user_token", ""));
        map.put("id", oId);
        map.put("type", oType);
        map.put("payword", payPass);

        RetrofitManager.getInstance()
                .createReq(ApiServer.class)
                .yuePay(map)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe(new Subscriber<BaseResponse>() {
                    @Override
                    public void onCompleted() {
                    }

                    @Override
                    public void onError(Throwable e) {
                        Log.e("TAG", "e:" + e.toString());
                        dismissProcessDialog();
                    }

                    @Override
                    public void onNext(BaseResponse response) {
                        Log.e("TAG", "data:" + response.getData().toString());
                        if (response.getStatus().equals("success")) {
                            showToast("发布成功");
                            for (int i = 0; i < mSmallImgPath.size(); i++) {
                                FileUtils.del(mSmallImgPath.get(i));
                            }
                            finish();
                        } else {
                            String data = (String) response.getData();
                            if (data.equals("402"))
                                showToast("支付密码错误");
                            if (data.equals("403"))
                                showToast("订单不存在");
                            if (data.equals("404"))
                                showToast("余额不足");
                        }
                        dismissProcessDialog();
                    }
                });
    }

    /**
     * 微信支付
     */
    private void wxPay() {
        // payway "1" asks the server for a WeChat prepay order for oId. The result comes back
        // through onResume and checkOtherPay, not through this callback.
        Map<String, String> map = new HashMap<>();
        map.put("u_id", sharedPreferences.getString("user_id", ""));
        map.put("token", sharedPreferences.getString("user_token", ""));
        map.put("id", oId);
        map.put("type", oType);
        map.put("payway", "1");

        RetrofitManager.getInstance()
                .createReq(ApiServer.class)
                .wxPay(map)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe(new Subscriber<EnrollEntity>() {
                    @Override
                    public void onCompleted() {
                    }

                    @Override
                    public void onError(Throwable e) {
                        dismissProcessDialog();
                    }

                    @Override
                    public void onNext(EnrollEntity response) {
                        if (response.getData().getReturn_code().equals("SUCCESS")) {
                            // The PayReq timestamp is in seconds; the package value is the fixed
                            // "Sign=WXPay" and the signature is taken from the server as-is.
                            long timeStamp = System.currentTimeMillis() / 1000;

                            PayReq request = new PayReq();
                            request.appId = response.getData().getAppid();
                            request.partnerId = response.getData().getMch_id();
                            request.prepayId = response.getData().getPrepay_id();
                            request.nonceStr = response.getData().getNonce_str();
                            request.timeStamp = timeStamp + "";
                            request.packageValue = "Sign=WXPay";
                            request.sign = response.getData().getSign();
                            api.sendReq(request);
                        } else {
                            Log.e("TAG", "返回错误:" + response.getData().getReturn_msg());
                        }
                        dismissProcessDialog();
                    }
                });
    }

    /**
     * 支付宝支付
     */
    private void zfPay() {
        // Uses the same server call as wxPay with payway "2"; the success response carries the
        // Alipay order string in its sign field.
        Map<String, String> map = new HashMap<>();
        map.put("u_id", sharedPreferences.getString("user_id", ""));
        map.put("token", sharedPreferences.getString("user_token", ""));
        map.put("id", oId);
        map.put("type", oType);
        map.put("payway", "2");

        RetrofitManager.getInstance()
                .createReq(ApiServer.class)
                .wxPay(map)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe(new Subscriber<EnrollEntity>() {
                    @Override
                    public void onCompleted() {
                    }

                    @Override
                    public void onError(Throwable e) {
                        dismissProcessDialog();
                    }

                    @Override
                    public void onNext(EnrollEntity response) {
                        if (response.getStatus().equals("success")) {
                            // Escaped ampersands are turned back into "&" before the order string
                            // is handed to the SDK.
                            String sign = response.getData().getSign().replace("&amp;", "&");
                            // payV2 blocks until the Alipay flow ends, so it runs on a new thread
                            // and its result map is posted to mHandler to get back to the main
                            // thread.
                            Runnable payRunnable = new Runnable() {
                                @Override
                                public void run() {
                                    PayTask alipay = new PayTask(TaskReleaseActivity.this);
                                    Map<String, String> result = alipay.payV2(sign, true);
                                    Log.e("TAG", "msg:" + result.toString());

                                    Message msg = new Message();
                                    msg.what = SDK_PAY_FLAG;
                                    msg.obj = result;
                                    mHandler.sendMessage(msg);
                                }
                            };

                            Thread payThread = new Thread(payRunnable);
                            payThread.start();
                        }
                        dismissProcessDialog();
                    }
                });
    }

    @SuppressLint("HandlerLeak")
    private Handler mHandler = new Handler() {
        @Override
        @SuppressWarnings("unused")
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case SDK_PAY_FLAG: {
                    @SuppressWarnings("unchecked")
                    AliPayResult payResult = new AliPayResult((Map<String, String>) msg.obj);
                    String resultInfo = payResult.getResult();// 同步返回需要验证的信息
                    String resultStatus = payResult.getResultStatus();
                    // 判断resultStatus 为9000则代表支付成功
                    if (TextUtils.equals(resultStatus, "9000")) {
                        checkOtherPay();
                    } else {
                        showToast("支付失败");
                    }
                    break;
                }
                default:
                    break;
            }
        }
    };

    /**
     * 判断是否支付成功
     */
    private void checkOtherPay() {
        Map<String, String> map = new HashMap<>();
        map.put("u_id", sharedPreferences.getString("user_id", ""));
        map.put("token", sharedPreferences.getString("user_token", ""));
        map.put("id", oId);
        map.put("type", oType);

        RetrofitManager.getInstance()
                .createReq(ApiServer.class)
                .checkOtherPay(map)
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
                        if (response.getStatus().equals("success")) {
                            showToast("发布成功");
                            for (int i = 0; i < mSmallImgPath.size(); i++) {
                                FileUtils.del(mSmallImgPath.get(i));
                            }
                            finish();
                        }
                        dismissProcessDialog();
                    }
                });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case REQUEST_IMAGE:
                    // The selector returns the full selection, so the album and upload lists are
                    // rebuilt from scratch rather than appended to.
                    mSelectPath = data.getStringArrayListExtra("select_result");
                    mAlbumList.clear();
                    mUploadImgPath.clear();
                    for (int i = 0; i < mSelectPath.size(); i++) {
                        ItemAlbum album = new ItemAlbum();
                        album.setId("");
                        album.setImg(mSelectPath.get(i));
                        album.setIsAdd(false);
                        album.setDelete(false);
                        album.setSource("1");
                        mAlbumList.add(album);
                        // Oversized images are compressed into task-small<i>.jpg in the
                        // SaveTestPhotoInstance directory. The name uses the index, so a later
                        // selection overwrites earlier copies at the same positions. Example: two
                        // picks with only the second oversized give mUploadImgPath of the first
                        // original and the task-small1.jpg copy.
                        if (FileSizeUtil.isFileSizeOut(mSelectPath.get(i))) {
                            Bitmap bmp = FileUtils.getSmallBitmap(mSelectPath.get(i));
                            SaveTestPhotoInstance.getInstance().saveTestBmpFile(bmp, "task-small" + i + ".jpg");
                            String uploadPath = SaveTestPhotoInstance.getInstance().getDir() + "task-small" + i + ".jpg";
                            mUploadImgPath.add(uploadPath);
                            mSmallImgPath.add(uploadPath);
                        } else {
                            mUploadImgPath.add(mSelectPath.get(i));
                        }
                    }

                    // The add tile returns only while fewer than PICTURE_COUNT images are picked.
                    if (mAlbumList.size() < PICTURE_COUNT)
                        mAlbumList.add(new ItemAlbum("", "", true, false, "1"));
                    mAlbumAdapter.notifyDataSetChanged();
                    break;
                default:
                    break;
            }
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean handled = false;
        // The first back press goes through the exit confirmation instead of finishing at once;
        // repeat events from holding the key fall through to the default handling.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && (event.getRepeatCount() == 0)) {
            finishActivity();
            handled = true;
        } else {
            handled = super.onKeyDown(keyCode, event);
        }
        return handled;
    }

    /**
     * After confirmation the compressed copies are deleted before finishing, since nothing else
     * removes them on this exit path.
     */
    private void finishActivity() {
        Dialog.showDialog(TaskReleaseActivity.this, "确定要退出发布么？", null, new iDialogConfirmListener() {
            @Override
            public void onClick() {
                for (int i = 0; i < mSmallImgPath.size(); i++) {
                    FileUtils.del(mSmallImgPath.get(i));
                }
                finish();
            }
        });
    }

    /**
     * Hides the keyboard using the focused view's window token before a bottom popup opens over
     * the form.
     */
    private void hideSoftInput() {
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm.isActive()) {
            imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
        }
    }

    /**
     * Offers to open LoginActivity with an empty source extra; cancelling only closes the dialog.
     */
    private void toLogin() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("提示");
        builder.setMessage("登录后才能使用此功能");

        builder.setPositiveButton("快速登录", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                Intent intent = new Intent(TaskReleaseActivity.this, LoginActivity.class);
                intent.putExtra("source", "");
                startActivity(intent);

                dialog.dismiss();
            }
        });

        builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });

        AlertDialog alertDialog = builder.create();
        alertDialog.show();
    }

    /**
     * 设置添加屏幕的背景透明度
     */
    public void backgroundAlpha(float bgAlpha) {
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        lp.alpha = bgAlpha; // 0.0-1.0
        getWindow().setAttributes(lp);
    }
}
