/*
 * Shows and edits the signed-in user's profile. On start it fetches the profile with the stored
 * user id and token and fills one row per field; each row tap then opens an editor. Nickname,
 * workplace and signature go to InfoEditActivity, and character and hobby labels go to
 * LabelEditActivity; their results come back through onActivityResult, keyed by request code. Sex,
 * birthday, hometown and the hide toggle are chosen in dialogs or popups here and saved through
 * one shared key/value edit request, while the portrait goes through pick or shoot, then a square
 * crop, then a multipart upload. The m-prefixed fields hold the latest values, so editors and
 * uploads start from them.
 */
package com.evlalin.user.personal.info;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.evlalin.user.R;
import com.evlalin.user.main.BaseActivity;
import com.evlalin.user.main.MyContext;
import com.evlalin.user.okhttp.ApiServer;
import com.evlalin.user.okhttp.BaseResponse;
import com.evlalin.user.okhttp.RetrofitManager;
import com.evlalin.user.util.Validator;
import com.evlalin.user.util.area.AreaWheelPop;
import com.evlalin.user.util.area.AreaWheelPopOnClick;
import com.evlalin.user.util.dialog.Dialog;
import com.evlalin.user.util.dialog.iDialogCancelListener;
import com.evlalin.user.util.dialog.iDialogConfirmListener;
import com.evlalin.user.util.togglebutton.ToggleButton;
import com.evlalin.user.util.view.RoundImageView;
import com.evlalin.user.util.wheelview.DateUtils;
import com.evlalin.user.util.wheelview.ScreenInfo;
import com.evlalin.user.util.wheelview.WheelMain;
import com.bumptech.glide.Glide;
import com.google.gson.internal.LinkedTreeMap;
import com.wxpdear.library.RxPhotoTool;
import com.yalantis.ucrop.UCrop;

import io.rong.imkit.RongIM;
import io.rong.imlib.model.UserInfo;

import java.io.File;
import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * The hooks initView, setListener and processLogic are overridden from BaseActivity, and onClick
 * receives every row that setListener registers with this activity as its listener.
 */
public class PersonalInfoActivity extends BaseActivity {
    public static final String KEY_NICKNAME="nickname";
    public static final String KEY_SEX="sex";
    public static final String KEY_CHARACTER="character";
    public static final String KEY_HOBBY="hobby";
    public static final String KEY_WORKPLACE="workplace";
    public static final String KEY_SIGNATURE="signature";
    /**
     * Request codes for the edit screens. onActivityResult switches on them together with 5001,
     * 5002 and UCrop.REQUEST_CROP, so each must stay distinct from those.
     */
    private static final int REQ_NICKNAME=16;
    private static final int REQ_CHARACTER=19;
    private static final int REQ_HOBBY=20;
    private static final int REQ_WORKPLACE=21;
    private static final int REQ_SIGNATURE=22;
    private LinearLayout info_back;
    private FrameLayout info_portrait_layout,info_nickname_layout,info_sex_layout,info_birthday_layout,info_zodiac_layout,
            info_character_layout,info_hobby_layout,info_workplace_layout,info_hometown_layout,info_signature_layout;
    private RoundImageView info_portrait;
    private TextView info_nickname,info_sex,info_birthday,info_zodiac,info_character,info_hobby,info_workplace,info_hometown,
                     info_signature;
    private ToggleButton info_hide_tb;
    /**
     * Read when the activity is constructed. It supplies user_id and user_token for every request,
     * and status for the sex and birthday guards.
     */
    private SharedPreferences sharedPreferences = MyContext.getInstance().getSharedPreferences();
    /**
     * Both popups are rebuilt on each open. The references are kept so that a second tap on the
     * same row can dismiss the one that is showing.
     */
    private PopupWindow popPortrait,popBirthday;
    /**
     * Set by initBirthdayPop and read by that popup's confirm button to get the chosen time.
     */
    private WheelMain wheelMainDate;
    /**
     * Path of the cropped portrait file. onActivityResult sets it after cropping, and setUserPhoto
     * uploads this file rather than the bitmap it is handed.
     */
    private String mPortraitPath="";
    private AreaWheelPop popHometown=new AreaWheelPop();
    /**
     * Row i holds the two sign names for month i+1: the first applies before the cutoff day in
     * date[i], the second from that day on.
     */
    private String[][] constellations=new String[][]{{"摩羯座","水瓶座"},{"水瓶座","双鱼座"},{"双鱼座","白羊座"},{"白羊座","金牛座"},
                                           {"金牛座","双子座"},{"双子座","巨蟹座"},{"巨蟹座","狮子座"},{"狮子座","处女座"},
                                           {"处女座","天秤座"},{"天秤座","天蝎座"},{"天蝎座","射手座"},{"射手座","摩羯座"}};
    /**
     * Cutoff day per month, with index 0 for January. getConstellations picks the second sign of
     * the month's row when the day is at or past this value.
     */
    private int[] date=new int[]{20, 19, 21, 20, 21, 22, 23, 23, 23, 24, 23, 22};
    /**
     * Current values used to seed editors and requests. mSex holds the server code, and "1" and
     * "2" display as male and female.
     */
    private String mNickname="",mSex="",mBirthday="",mZodiac="";
    /**
     * Label lists passed as Serializable extras to LabelEditActivity. Each list is replaced whole,
     * either by that editor's result or by the fetched profile.
     */
    private List<InfoLabel> mCharacter=new ArrayList<>(),mHobby=new ArrayList<>();
    private String mWorkplace="",mSignature="";

    @Override
    protected void initView(Bundle savedInstanceState) {
        // The layout must be set before the findViewById calls below, because setListener uses
        // every view they fill.
        setContentView(R.layout.activity_personal_info);

        info_back=(LinearLayout)findViewById(R.id.info_back);
        info_portrait_layout=(FrameLayout)findViewById(R.id.info_portrait_layout);
        info_portrait=(RoundImageView)findViewById(R.id.info_portrait);
        info_nickname_layout=(FrameLayout)findViewById(R.id.info_nickname_layout);
        info_nickname=(TextView)findViewById(R.id.info_nickname);
        info_sex_layout=(FrameLayout)findViewById(R.id.info_sex_layout);
        info_sex=(TextView)findViewById(R.id.info_sex);
        info_birthday_layout=(FrameLayout)findViewById(R.id.info_birthday_layout);
        info_birthday=(TextView)findViewById(R.id.info_birthday);
        info_zodiac_layout=(FrameLayout)findViewById(R.id.info_zodiac_layout);
        info_zodiac=(TextView)findViewById(R.id.info_zodiac);
        info_character_layout=(FrameLayout)findViewById(R.id.info_character_layout);
        info_character=(TextView)findViewById(R.id.info_character);
        info_hobby_layout=(FrameLayout)findViewById(R.id.info_hobby_layout);
        info_hobby=(TextView)findViewById(R.id.info_hobby);
        info_workplace_layout=(FrameLayout)findViewById(R.id.info_workplace_layout);
        info_workplace=(TextView)findViewById(R.id.info_workplace);
        info_hometown_layout=(FrameLayout)findViewById(R.id.info_hometown_layout);
        info_hometown=(TextView)findViewById(R.id.info_hometown);
        // Prepares the hometown picker during view setup, so it exists before initHometownPop can
        // be reached from a tap.
        popHometown.getInstance(this);
        info_hide_tb=(ToggleButton)findViewById(R.id.info_hide_tb);
        info_signature_layout=(FrameLayout)findViewById(R.id.info_signature_layout);
        info_signature=(TextView)findViewById(R.id.info_signature);
    }

    @Override
    protected void processLogic(Bundle savedInstanceState) {
        // The request is asynchronous and its callbacks are delivered on the main thread. The
        // progress dialog shown next is therefore already up before onNext or onError can dismiss
        // it.
        queryPersonalInfo();
        showProcessDialog();
    }

    @Override
    protected void setListener() {
        info_back.setOnClickListener(this);

        info_portrait_layout.setOnClickListener(this);
        info_portrait.setOnClickListener(this);
        info_nickname_layout.setOnClickListener(this);
        info_sex_layout.setOnClickListener(this);
        info_birthday_layout.setOnClickListener(this);
        info_zodiac_layout.setOnClickListener(this);
        info_character_layout.setOnClickListener(this);
        info_hobby_layout.setOnClickListener(this);
        info_workplace_layout.setOnClickListener(this);
        info_hometown_layout.setOnClickListener(this);
        // Turning the toggle on asks for confirmation first: cancelling flips it back off without
        // any request, and confirming saves "1". Turning it off saves "2" at once, with no prompt.
        info_hide_tb.setOnToggleChanged(new ToggleButton.OnToggleChanged() {
            @Override
            public void onToggle(boolean on) {
                if (on){
                    Dialog.showDialog(PersonalInfoActivity.this, "隐身之后地图和附近的人列表中将不会显示，是否确定隐身？",
                            new iDialogCancelListener() {
                                @Override
                                public void onClick() {
                                    info_hide_tb.setToggleOff();
                                }
                            }, new iDialogConfirmListener() {
                                @Override
                                public void onClick() {
                                    hideEdit("1");
                                }
                            });
                } else {
                    hideEdit("2");
                }
            }
        });
        info_signature_layout.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // The zodiac row is registered but has no action here; its value changes only through the
        // birthday picker.
        switch (v.getId()){
            case R.id.info_back:
                finish();
                break;
            case R.id.info_portrait_layout:
            case R.id.info_portrait:
                // A tap while the popup is showing closes it. Otherwise a fresh popup is built
                // every time, replacing the previous instance.
                if (popPortrait!=null && popPortrait.isShowing()){
                    popPortrait.dismiss();
                } else {
                    initPortraitPop();
                    popPortrait.showAtLocation(v, Gravity.BOTTOM, 0, 0);
                }
                break;
            case R.id.info_nickname_layout:
                Intent nickInt=new Intent(this,InfoEditActivity.class);
                nickInt.putExtra("source","name");
                nickInt.putExtra("nickname",mNickname);
                startActivityForResult(nickInt,REQ_NICKNAME);
                break;
            case R.id.info_sex_layout:
                // A stored status of "1" blocks editing of sex and birthday with a toast. Any
                // other value, including a missing one, lets the picker open.
                if (sharedPreferences.getString("status", "").equals("1")) {
                    showToast("您已实名认证，性别不可更改");
                } else {
                    showSexSelect();
                }
                break;
            case R.id.info_birthday_layout:
                if (sharedPreferences.getString("status", "").equals("1")) {
                    showToast("您已实名认证，年龄不可更改");
                } else {
                    if (popBirthday!=null && popBirthday.isShowing()){
                        popBirthday.dismiss();
                    } else {
                        initBirthdayPop();
                        popBirthday.showAtLocation(v, Gravity.BOTTOM, 0, 0);
                    }
                }
                break;
            case R.id.info_zodiac_layout:
                break;
            case R.id.info_character_layout:
                Intent chInt=new Intent(this,LabelEditActivity.class);
                chInt.putExtra("source","character");
                // The edited list comes back only through onActivityResult under REQ_CHARACTER;
                // the same applies to hobby under REQ_HOBBY below.
                chInt.putExtra("character", (Serializable) mCharacter);
                startActivityForResult(chInt,REQ_CHARACTER);
                break;
            case R.id.info_hobby_layout:
                Intent hobInt=new Intent(this,LabelEditActivity.class);
                hobInt.putExtra("source","hobby");
                hobInt.putExtra("hobby", (Serializable) mHobby);
                startActivityForResult(hobInt,REQ_HOBBY);
                break;
            case R.id.info_workplace_layout:
                Intent workInt=new Intent(this,InfoEditActivity.class);
                workInt.putExtra("source","workplace");
                workInt.putExtra("workplace",mWorkplace);
                startActivityForResult(workInt,REQ_WORKPLACE);
                break;
            case R.id.info_hometown_layout:
                initHometownPop(v);
                break;
            case R.id.info_signature_layout:
                Intent sigInt=new Intent(this,InfoEditActivity.class);
                sigInt.putExtra("source","signature");
                sigInt.putExtra("signature",mSignature);
                startActivityForResult(sigInt,REQ_SIGNATURE);
                break;
        }
    }

    private void queryPersonalInfo(){
        // Empty strings are sent when the user id or token is missing, and the reply alone decides
        // what is shown.
        String uid = sharedPreferences.getString("user_id", "");
        String token = sharedPreferences.getString("user_token", "");
        RetrofitManager.getInstance().createReq(ApiServer.class)
                .queryPersonalInfo(uid,token)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe(new Subscriber<InfoEntity>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        dismissProcessDialog();
                    }

                    @Override
                    public void onNext(InfoEntity response) {
                        // Only a "success" status fills the rows. Any other reply, or an error,
                        // just closes the progress dialog and leaves the layout defaults in place.
                        if (response.getStatus().equals("success")) {
                            showPersonalInfo(response.getData());
                        }
                        dismissProcessDialog();
                    }
                });
    }

    /**
     * Copies each field of the fetched profile into its row, and into the m-prefixed fields that
     * later editors and requests start from.
     */
    private void showPersonalInfo(InfoEntity.Info data){
        //portrait
        if (!Validator.isStringNULL(data.getU_headimg())) {
            Glide.with(this).load(data.getU_headimg()).into(info_portrait);
        }
        //nickname
        info_nickname.setText(data.getU_name());
        // Kept because setUserPhoto sends it to RongIM together with the new portrait URL.
        mNickname=data.getU_name();
        //sex
        if (data.getU_sex().equals("2")){
            info_sex.setText("女");
            info_sex.setTextColor(getResources().getColor(R.color.sex_female));
        } else if (data.getU_sex().equals("1")){
            info_sex.setText("男");
            info_sex.setTextColor(getResources().getColor(R.color.sex_male));
        } else {
            info_sex.setText("实名认证后不可更改");
        }
        mSex=data.getU_sex();
        //birthday
        if (!data.getU_age().equals("")) {
            info_birthday.setText(data.getU_age());
        } else {
            info_birthday.setText("实名认证后不可更改");
        }
        //zodiac
        info_zodiac.setText(data.getU_constellation());
        //character
        mCharacter=data.getU_character();
        // Titles are joined with "、" and no trailing separator. For example, titles A, B, C give
        // "A、B、C", a single title gives just that title, and an empty list gives an empty row.
        StringBuilder cSB=new StringBuilder();
        for (int i=0;i<mCharacter.size();i++){
            cSB.append(mCharacter.get(i).getCate_title());
            if (i!=mCharacter.size()-1){
                cSB.append("、");
            }
        }
        info_character.setText(cSB.toString());
        //hobby
        mHobby=data.getU_hobby();
        StringBuilder hSB=new StringBuilder();
        for (int i=0;i<mHobby.size();i++){
            hSB.append(mHobby.get(i).getCate_title());
            if (i!=mHobby.size()-1){
                hSB.append("、");
            }
        }
        info_hobby.setText(hSB.toString());
        //workplace
        mWorkplace=data.getU_company();
        info_workplace.setText(data.getU_company());
        //hometown
        info_hometown.setText(data.getU_hometown());
        //hide
        if (data.getU_delstatus().equals("1") || data.getU_delstatus().equals("2")) {
            info_hide_tb.setToggleOff();
        } else if (data.getU_delstatus().equals("3") || data.getU_delstatus().equals("4")) {
            info_hide_tb.setToggleOn();
        }
        //signature
        mSignature=data.getU_signature();
        info_signature.setText(mSignature);
    }

    /**
     * Builds the portrait source popup. Each choice hands off to RxPhotoTool, whose result returns
     * through onActivityResult, and then dismisses the popup.
     */
    private void initPortraitPop(){
        View view = LayoutInflater.from(this).inflate(R.layout.pop_portrait_query, null);
        popPortrait = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // The background drawable, together with the focusable and outside-touchable settings
        // below, lets a tap outside the popup dismiss it.
        popPortrait.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        popPortrait.setAnimationStyle(R.anim.down_in);
        TextView pop_portrait_album = (TextView) view.findViewById(R.id.pop_portrait_album);
        TextView pop_portrait_takephoto = (TextView) view.findViewById(R.id.pop_portrait_takephoto);
        LinearLayout pop_portrait_cancel = (LinearLayout) view.findViewById(R.id.pop_portrait_cancel);

        popPortrait.setFocusable(true);
        popPortrait.setOutsideTouchable(true);
        popPortrait.update();
        // Dims the window while the popup is up. The dismiss listener below restores full opacity
        // on every way of closing, including outside taps.
        backgroundAlpha(0.5f);
        pop_portrait_album.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                RxPhotoTool.openLocalImage(PersonalInfoActivity.this);
                popPortrait.dismiss();
            }
        });
        pop_portrait_takephoto.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                RxPhotoTool.openCameraImage(PersonalInfoActivity.this);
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
                backgroundAlpha(1f);
            }
        });
    }

    /**
     * Uploads the cropped portrait file as a multipart form with the user id and token. The bitmap
     * only gates the upload: when it is null a toast is shown and nothing is sent, and the bytes
     * themselves come from mPortraitPath.
     */
    public void setUserPhoto(final Bitmap bitmap){
        if (bitmap != null) {
            showProcessDialog();
            MultipartBody.Builder builder = new MultipartBody.Builder().setType(MultipartBody.FORM);
            builder.addFormDataPart("u_id",sharedPreferences.getString("user_id",""));
            builder.addFormDataPart("token",sharedPreferences.getString("user_token",""));
            File file = new File(mPortraitPath);
            RequestBody imageBody = RequestBody.create(MediaType.parse("image/png"), file);
            // The file is sent under the form field pic1 with its own file name.
            builder.addFormDataPart("pic1", file.getName(), imageBody);
            List<MultipartBody.Part> parts = builder.build().parts();
            RetrofitManager.getInstance().createReq(ApiServer.class)
                    .portraitUpdate(parts)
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
                            // On success the reply data is read as a string map. Its u_headimg URL
                            // is loaded into the portrait view and passed to RongIM's user info
                            // cache with the current user id and nickname.
                            if (response.getStatus().equals("success")) {
                                @SuppressWarnings("unchecked")
                                LinkedTreeMap<String, String> data = (LinkedTreeMap<String, String>) response.getData();
                                if (!Validator.isStringNULL(data.get("u_headimg"))) {
                                    Glide.with(PersonalInfoActivity.this).load(data.get("u_headimg")).into(info_portrait);
                                }
                                //设置显示用户头像
                                UserInfo info=new UserInfo(sharedPreferences.getString("user_id",""),mNickname, Uri.parse(data.get("u_headimg")));
                                RongIM.getInstance().refreshUserInfoCache(info);
                            }
                            dismissProcessDialog();
                        }
            });
        } else {
            showToast("未获取到图片");
        }
    }

    /**
     * Shows a radio dialog seeded from mSex and saves the choice when the confirm button is
     * pressed.
     */
    private void showSexSelect(){
        final AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.Theme_Transparent);
        View dialogView = Dialog.getView(this, R.layout.pop_sex_select);
        RadioGroup pop_rg = (RadioGroup) dialogView.findViewById(R.id.pop_rb_group);
        RadioButton pop_rb_male = (RadioButton) dialogView.findViewById(R.id.pop_rb_male);
        RadioButton pop_rb_female = (RadioButton) dialogView.findViewById(R.id.pop_rb_female);
        Button pop_sure_btn = (Button) dialogView.findViewById(R.id.pop_sure_btn);

        builder.setView(dialogView);
        final AlertDialog alertDialog = builder.create();
        alertDialog.show();
        // Any code other than "2" preselects male and sets mSex to "1" before the user acts. This
        // way mSex already matches the radio group even if the user never changes it.
        if (mSex.equals("2")) {
            pop_rb_female.setChecked(true);
            mSex = "2";
        } else {
            pop_rb_male.setChecked(true);
            mSex = "1";
        }
        // Attached after the initial check, so the listener only tracks later changes; it writes
        // the same codes that sexEdit sends.
        pop_rg.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                switch (checkedId) {
                    case R.id.pop_rb_male:
                        mSex = "1";
                        break;
                    case R.id.pop_rb_female:
                        mSex = "2";
                        break;
                }
            }
        });
        pop_sure_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Dismisses the dialog, then saves, then shows the progress dialog that sexEdit's
                // callbacks close.
                if (alertDialog != null) {
                    alertDialog.dismiss();
                }
                sexEdit();
                showProcessDialog();
            }
        });
    }

    /**
     * Saves mSex through the generic edit call, which takes the field name in u_key and the new
     * value in u_value. The row is redrawn from mSex only on a success reply; otherwise the label
     * is left as it was.
     */
    private void sexEdit(){
        Map<String, String> map = new HashMap<>();
        map.put("u_key", "u_sex");
        map.put("u_value", mSex);
        map.put("u_id", sharedPreferences.getString("user_id", ""));
        map.put("token", sharedPreferences.getString("user_token", ""));
        RetrofitManager.getInstance().createReq(ApiServer.class)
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
                        showToast("设置失败");
                        dismissProcessDialog();
                    }

                    @Override
                    public void onNext(BaseResponse response) {
                        if (response.getStatus().equals("success")) {
                            showToast("设置成功");
                            if (mSex.equals("2") ) {
                                info_sex.setText("女");
                                info_sex.setTextColor(getResources().getColor(R.color.sex_female));
                            } else if (mSex.equals("1")){
                                info_sex.setText("男");
                                info_sex.setTextColor(getResources().getColor(R.color.sex_male));
                            }
                        }
                        dismissProcessDialog();
                    }
                });
    }

    /**
     * Builds the birthday wheel popup. Confirming turns the wheel time into a date string, derives
     * the zodiac sign locally and sends both through ageEdit.
     */
    private void initBirthdayPop(){
        View view = LayoutInflater.from(this).inflate(R.layout.pop_birthday_picker, null);
        popBirthday = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        popBirthday.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        popBirthday.setAnimationStyle(R.anim.down_in);
        TextView pop_cancel = (TextView) view.findViewById(R.id.pop_cancel);
        TextView pop_sure = (TextView) view.findViewById(R.id.pop_sure);
        WindowManager manager = (WindowManager) getSystemService(WINDOW_SERVICE);
        Display defaultDisplay = manager.getDefaultDisplay();
        DisplayMetrics outMetrics = new DisplayMetrics();
        defaultDisplay.getMetrics(outMetrics);
        ScreenInfo screenInfoDate = new ScreenInfo(this);
        wheelMainDate = new WheelMain(view, true);
        wheelMainDate.screenHeight = screenInfoDate.getHeight();
        wheelMainDate.initDateTimePicker(1990,0,1,0,0);
        popBirthday.setFocusable(true);
        popBirthday.setOutsideTouchable(true);
        popBirthday.update();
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
                popBirthday.dismiss();

                // The wheel time is formatted as "yyyy-MM-dd HH:mm" and split on whitespace,
                // keeping only the date part; for example "1990-03-25 00:00" gives "1990-03-25".
                String[] dates=DateUtils.formateStringH(wheelMainDate.getTime().toString(), "yyyy-MM-dd HH:mm").split("\\s+");
                mBirthday=dates[0];
                mZodiac=getConstellations(mBirthday);

                ageEdit();
                showProcessDialog();
            }
        });
        popBirthday.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                backgroundAlpha(1f);
            }
        });
    }

    /**
     * Derives the sign from a "yyyy-MM-dd" string. For "1990-03-25", month 3 gives index 2 and
     * date[2] is 21, so 25 >= 21 returns the second name of row 2; on the 20th it would return the
     * first. A month outside 1 to 12, or a string without two dashes, throws.
     */
    private String getConstellations(String time) {
        String[] data = time.split("-");
        int day = date[Integer.parseInt(data[1]) - 1];
        String[] cl1 = constellations[Integer.parseInt(data[1]) - 1];
        if (Integer.parseInt(data[2]) >= day) {
            return cl1[1];
        } else {
            return cl1[0];
        }
    }

    /**
     * Sends the birthday together with the locally derived sign. The rows are then filled from the
     * reply's age and constellation values, not from mBirthday or mZodiac.
     */
    private void ageEdit(){
        Map<String, String> map = new HashMap<>();
        map.put("u_key", "u_age");
        map.put("u_value", mBirthday);
        map.put("u_constellation", mZodiac);
        map.put("u_id", sharedPreferences.getString("user_id", ""));
        map.put("token", sharedPreferences.getString("user_token", ""));
        RetrofitManager.getInstance().createReq(ApiServer.class)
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
                        dismissProcessDialog();
                    }

                    @Override
                    public void onNext(BaseResponse response) {
                        if (response.getStatus().equals("success")) {
                            @SuppressWarnings("unchecked")
                            LinkedTreeMap<String, String> responseMap= (LinkedTreeMap<String, String>) response.getData();
                            info_birthday.setText(responseMap.get("age"));
                            info_zodiac.setText(responseMap.get("constellation"));
                        }
                        dismissProcessDialog();
                    }
                });
    }

    /**
     * Shows the area picker anchored at the tapped row. Cancelling does nothing; confirming saves
     * the three names joined by single spaces and ignores the ids. For example, "A", "B", "C" give
     * "A B C".
     */
    private void initHometownPop(View view){
        popHometown.showPopw(view, new AreaWheelPopOnClick() {
            @Override
            public void sureOnClick(int provinceId, int cityId, int regionId, String provinceName, String cityName, String districtName) {
                String hometown=provinceName+" "+cityName+" "+districtName;
                hometownEdit(hometown);
                showProcessDialog();
            }
            @Override
            public void cancelOnClick() {

            }
        });
    }

    /**
     * The row shows the new hometown only after a success reply, and the value is not kept in any
     * field.
     */
    private void hometownEdit(final String hometown){
        Map<String, String> map = new HashMap<>();
        map.put("u_key", "u_hometown");
        map.put("u_value", hometown);
        map.put("u_id", sharedPreferences.getString("user_id", ""));
        map.put("token", sharedPreferences.getString("user_token", ""));
        RetrofitManager.getInstance().createReq(ApiServer.class)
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
                        dismissProcessDialog();
                    }

                    @Override
                    public void onNext(BaseResponse response) {
                        if (response.getStatus().equals("success")) {
                            info_hometown.setText(hometown);
                        }
                        dismissProcessDialog();
                    }
                });
    }

    /**
     * type is the raw hide state sent to the server. On an error or a non-success reply the
     * toggle is set back to its previous state.
     */
    private void hideEdit(final String type){
        Map<String, String> map = new HashMap<>();
        map.put("u_key", "u_delstatus");
        map.put("u_value", type);
        map.put("u_id", sharedPreferences.getString("user_id", ""));
        map.put("token", sharedPreferences.getString("user_token", ""));
        RetrofitManager.getInstance().createReq(ApiServer.class)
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
                        restoreHideToggle(type);
                        dismissProcessDialog();
                    }

                    @Override
                    public void onNext(BaseResponse response) {
                        // The literal is compared first, so a null status also counts as a failure
                        // and reverts the toggle.
                        if (!"success".equals(response.getStatus())) {
                            restoreHideToggle(type);
                        }
                        dismissProcessDialog();
                    }
                });
    }

    /**
     * A failed "1" means the user had just switched hiding on, so the toggle goes back off; any
     * other type puts it back on.
     */
    private void restoreHideToggle(String type){
        if ("1".equals(type)) {
            info_hide_tb.setToggleOff();
        } else {
            info_hide_tb.setToggleOn();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only RESULT_OK replies are handled, so a cancelled pick, crop or edit leaves every field
        // unchanged.
        if (resultCode == RESULT_OK) {
            switch (requestCode){
                case 5002://选择相册之后的处理
                    initUCrop(data.getData());
                    break;
                case 5001://选择相机之后的处理
                    initUCrop(RxPhotoTool.imageUriFromCamera);
                    break;
                case UCrop.REQUEST_CROP:
                    // The cropped file is decoded only to check that a readable image exists
                    // before the upload; a file that cannot be decoded is dropped without a
                    // message.
                    mPortraitPath = UCrop.getOutput(data).getPath();
                    if(mPortraitPath!=null){
                        Bitmap portrait = BitmapFactory.decodeFile(mPortraitPath);
                        if(portrait!=null) {
                            setUserPhoto(portrait);
                        }
                    }
                    break;
                case REQ_NICKNAME:
                    // The text editors return their value under the same key they were given.
                    mNickname=data.getStringExtra("nickname");
                    info_nickname.setText(mNickname);
                    break;
                case REQ_CHARACTER:
                    // Joined the same way as in showPersonalInfo, with "、" between titles and none
                    // after the last.
                    mCharacter= (List<InfoLabel>) data.getSerializableExtra("character");
                    StringBuilder cSB=new StringBuilder();
                    for (int i=0;i<mCharacter.size();i++){
                        cSB.append(mCharacter.get(i).getCate_title());
                        if (i!=mCharacter.size()-1){
                            cSB.append("、");
                        }
                    }
                    info_character.setText(cSB.toString());
                    break;
                case REQ_HOBBY:
                    mHobby= (List<InfoLabel>) data.getSerializableExtra("hobby");
                    StringBuilder hSB=new StringBuilder();
                    for (int i=0;i<mHobby.size();i++){
                        hSB.append(mHobby.get(i).getCate_title());
                        if (i!=mHobby.size()-1){
                            hSB.append("、");
                        }
                    }
                    info_hobby.setText(hSB.toString());
                    break;
                case REQ_WORKPLACE:
                    mWorkplace=data.getStringExtra("workplace");
                    info_workplace.setText(mWorkplace);
                    break;
                case REQ_SIGNATURE:
                    mSignature=data.getStringExtra("signature");
                    info_signature.setText(mSignature);
                    break;
            }
        }
    }

    /**
     * Starts a square crop of the picked image, capped at 1000 by 1000 pixels and written into the
     * cache directory. The result returns under UCrop.REQUEST_CROP.
     */
    private void initUCrop(Uri uri) {
        SimpleDateFormat timeFormatter = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.CHINA);
        long time = System.currentTimeMillis();
        // The file name is a timestamp to the second, so two crops within the same second write to
        // the same file.
        String imageName = timeFormatter.format(new Date(time));
        Uri destinationUri = Uri.fromFile(new File(getCacheDir(), imageName + ".jpeg"));
        UCrop.Options options = new UCrop.Options();
        options.setAllowedGestures(1, 2, 3);
        options.setToolbarColor(ActivityCompat.getColor(this, R.color.colorPrimary));
        options.setStatusBarColor(ActivityCompat.getColor(this, R.color.colorPrimaryDark));
        options.setMaxScaleMultiplier(5);
        options.setImageToCropBoundsAnimDuration(666);
        UCrop.of(uri, destinationUri)
                .withAspectRatio(1, 1)
                .withMaxResultSize(1000, 1000)
                .withOptions(options)
                .start(this, UCrop.REQUEST_CROP);
    }

    /**
     * Sets the alpha of the whole window. The popups pass 0.5 to dim the screen behind them and 1
     * to restore it when they are dismissed.
     */
    public void backgroundAlpha(float bgAlpha) {
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        lp.alpha = bgAlpha;
        getWindow().setAttributes(lp);
    }
}
