/*
 * Shows another user's profile: the person id comes from the launching intent, one server request
 * fills the header, label texts and thumbnail grids, and the rest of the profile fields are kept
 * for the screens this one opens. processLogic reads the intent that initView stores, so initView
 * has to run first. mPersonId is shared by every request and every screen launched from here. Two
 * pieces of state live in strings: the follow state is the text on the follow button, and the
 * blacklist state is mBlacklist, which is set from the RongIM query and the add/remove flows. Each
 * request shows the progress dialog and its callbacks dismiss it.
 */
package com.evlalin.user.nearby.person;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.evlalin.user.R;
import com.evlalin.user.discover.datum.DiaryOtherActivity;
import com.evlalin.user.main.BaseActivity;
import com.evlalin.user.main.MyContext;
import com.evlalin.user.nearby.redpacket.RPDouActivity;
import com.evlalin.user.nearby.report.ReportActivity;
import com.evlalin.user.nearby.task.TaskReleaseActivity;
import com.evlalin.user.okhttp.ApiServer;
import com.evlalin.user.okhttp.BaseResponse;
import com.evlalin.user.okhttp.RetrofitManager;
import com.evlalin.user.personal.info.InfoLabel;
import com.evlalin.user.util.Validator;
import com.evlalin.user.util.dialog.Dialog;
import com.evlalin.user.util.dialog.iDialogConfirmListener;
import com.evlalin.user.util.imgbrowser.ImageBrowserActivity;
import com.evlalin.user.util.view.MyInterceptGridView;
import com.bumptech.glide.Glide;

import io.rong.imkit.RongIM;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.UserInfo;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class PersonInfoActivity extends BaseActivity {

    /**
     * Extra key under which callers pass the viewed person's id; processLogic reads it with
     * getSerializableExtra and casts it to String, so callers must put a String.
     */
    public static final String KEY_PERSON_ID = "id";

    /**
     * Launching intent, captured in initView and read in processLogic, which skips the profile
     * query when it is null.
     */
    private Intent mIntent;

    /**
     * Initialized when the activity object is built; it supplies user_id and user_token for every
     * request below, with empty strings when either key is missing.
     */
    private SharedPreferences sharedPreferences = MyContext.getInstance().getSharedPreferences();
    /**
     * A new popup is built each time the menu opens (see initMoreHandlePop), so its blacklist
     * label always reflects the current mBlacklist.
     */
    private PopupWindow popMore;

    private FrameLayout person_back,person_more;
    private ImageView person_headimg,person_certify;
    private TextView person_name;
    private LinearLayout person_sex_layout;
    private ImageView person_sex_symbol;
    private TextView person_age;
    private LinearLayout person_grade_layout;
    private TextView person_aylid,person_grade,person_fans,person_distance,
            person_login_time;
    private Button person_concern_btn;
    private FrameLayout person_remark;

    private TextView person_signature,person_skill,person_character,person_hobby;
    private LinearLayout person_diary_layout;
    private MyInterceptGridView person_diary_grid;
    private InfoDiaryAdapter mDiaryAdapter;
    private LinearLayout person_once_layout;
    private MyInterceptGridView person_once_grid;
    private InfoDiaryAdapter mOnceAdapter;
    private TextView person_trust;

    private LinearLayout person_other;

    private Button person_chat_btn,person_subscribe_btn,person_dou_btn;

    //person-id
    private String mPersonId;
    //相册
    private List<String> albumList = new ArrayList<>();
    //备注信息
    private String mRemarkName = "", mRemarkPhone = "";
    //数据
    private List<InfoLabel> mSkillList = new ArrayList<>(),mCharacterList = new ArrayList<>(),
            mHobbyList = new ArrayList<>();
    /**
     * These two lists are the adapters' backing data from initView; they are filled in place and
     * followed by notifyDataSetChanged, so reassigning them would detach them from the grids.
     */
    private List<String> mDiaryList = new ArrayList<>(), mOnceList = new ArrayList<>();

    //其他信息
    private String mRegisterArea = "";
    /**
     * Forwarded unchanged to OtherInfoActivity; they stay empty strings until the profile loads,
     * so a tap before then sends empty values.
     */
    private String mAylid = "", mHometown = "", mWorkplace = "";

    /**
     * Doubles as the popup label and the blacklist state: the popup click handler compares it with
     * the two literal labels to choose add or remove. It starts as the add label until RongIM
     * reports the person as blacklisted.
     */
    private String mBlacklist = "加入黑名单";


    @Override
    protected void initView(final Bundle savedInstanceState) {
        // The layout must be set before the findViewById calls below, or they would return null.
        setContentView(R.layout.activity_person_info);

        // Stored here because processLogic, not initView, consumes the intent.
        mIntent = getIntent();

        person_back = (FrameLayout)findViewById(R.id.person_back);
        person_more = (FrameLayout)findViewById(R.id.person_more);
        person_headimg = (ImageView)findViewById(R.id.person_headimg);
        person_certify = (ImageView)findViewById(R.id.person_certify);
        person_name = (TextView)findViewById(R.id.person_name);
        person_sex_layout = (LinearLayout)findViewById(R.id.person_sex_layout);
        person_sex_symbol = (ImageView)findViewById(R.id.person_sex_symbol);
        person_age = (TextView)findViewById(R.id.person_age);
        person_grade_layout = (LinearLayout)findViewById(R.id.person_grade_layout);
        person_aylid = (TextView)findViewById(R.id.person_aylid);
        person_grade = (TextView)findViewById(R.id.person_grade);
        person_fans = (TextView)findViewById(R.id.person_fans);
        person_distance = (TextView)findViewById(R.id.person_distance);
        person_login_time = (TextView)findViewById(R.id.person_login_time);
        person_concern_btn = (Button)findViewById(R.id.person_concern_btn);
        person_remark = (FrameLayout)findViewById(R.id.person_remark_set);

        person_signature = (TextView)findViewById(R.id.person_signature);
        person_skill = (TextView)findViewById(R.id.person_skill);
        person_character = (TextView)findViewById(R.id.person_character);
        person_hobby = (TextView)findViewById(R.id.person_hobby);
        person_diary_layout = (LinearLayout)findViewById(R.id.person_diary_layout);
        person_diary_grid = (MyInterceptGridView)findViewById(R.id.person_diary_grid);
        // The adapters are bound to lists that are still empty; showDiary and showOnceOrder fill
        // them after the profile response arrives.
        mDiaryAdapter = new InfoDiaryAdapter(this,mDiaryList);
        person_diary_grid.setAdapter(mDiaryAdapter);
        person_once_layout = (LinearLayout)findViewById(R.id.person_once_layout);
        person_once_grid = (MyInterceptGridView)findViewById(R.id.person_once_grid);
        mOnceAdapter = new InfoDiaryAdapter(this,mOnceList);
        person_once_grid.setAdapter(mOnceAdapter);
        person_trust = (TextView)findViewById(R.id.person_trust);

        person_other = (LinearLayout)findViewById(R.id.person_other);

        person_chat_btn = (Button)findViewById(R.id.person_chat_btn);
        person_subscribe_btn = (Button)findViewById(R.id.person_subscribe_btn);
        person_dou_btn = (Button)findViewById(R.id.person_dou_btn);
    }

    @Override
    protected void processLogic(final Bundle savedInstanceState) {
        if(mIntent!=null){
            // If the extra is missing, mPersonId stays null and that null is what the profile and
            // blacklist requests receive.
            mPersonId = (String) mIntent.getSerializableExtra(KEY_PERSON_ID);
            //查询用户信息
            queryPersonInfo();
            // The dialog opens after the request is started; queryPersonInfo dismisses it in both
            // onNext and onError.
            showProcessDialog();
        }

        //查询黑名单状态
        initBlackListStatus();
    }

    @Override
    protected void setListener() {
        person_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        person_more.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                //点击更多,这里直接使用弹框
                if (popMore != null && popMore.isShowing()) {
                    popMore.dismiss();
                } else {
                    initMoreHandlePop();
                    popMore.showAsDropDown(person_more);
                }
            }
        });
        person_headimg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(PersonInfoActivity.this, ImageBrowserActivity.class);
                intent.putExtra("position", 0);
                // The album holds at most one entry, the head image, and is empty before the
                // profile loads or when the head image is empty; the cast is valid because
                // ArrayList is Serializable.
                intent.putExtra("albums", (Serializable) albumList);
                intent.putExtra("source", "network");
                startActivity(intent);
                overridePendingTransition(R.anim.zoom_enter, 0);
            }
        });
        person_concern_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The request carries no follow or unfollow flag; concernHandle decides which way
                // the button flips from its current text once the server reports success.
                concernHandle();
                showProcessDialog();
            }
        });
        person_remark.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(PersonInfoActivity.this, RemarkInfoActivity.class);
                // The name and phone are the remark values taken from the profile response, or
                // empty strings before it arrives.
                intent.putExtra("id",mPersonId);
                intent.putExtra("name",mRemarkName);
                intent.putExtra("phone",mRemarkPhone);
                startActivity(intent);
            }
        });
        person_diary_layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(PersonInfoActivity.this, DiaryOtherActivity.class);
                intent.putExtra("id",mPersonId);
                // The same activity serves both lists; type "1" opens it for the diary grid and
                // type "2" (below) for the once-order grid.
                intent.putExtra("type","1");
                startActivity(intent);
            }
        });
        person_once_layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(PersonInfoActivity.this, DiaryOtherActivity.class);
                intent.putExtra("id",mPersonId);
                intent.putExtra("type","2");
                startActivity(intent);
            }
        });
        person_other.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(PersonInfoActivity.this, OtherInfoActivity.class);
                intent.putExtra("area",mRegisterArea);
                intent.putExtra("aylid",mAylid);
                intent.putExtra("hometown",mHometown);
                intent.putExtra("workplace",mWorkplace);
                startActivity(intent);
            }
        });
        person_chat_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                openRongCloudChat();
            }
        });
        person_subscribe_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Opens the release screen with source "person" and the viewed id as uid.
                Intent intent = new Intent(PersonInfoActivity.this, TaskReleaseActivity.class);
                intent.putExtra("source","person");
                intent.putExtra("uid",mPersonId);
                startActivity(intent);
            }
        });
        person_dou_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(PersonInfoActivity.this, RPDouActivity.class);
                intent.putExtra("uid",mPersonId);
                startActivity(intent);
            }
        });
    }

    /**
     * Sends the viewed id as u_mid together with the current user's id and token. The response is
     * handled on the main thread; only a "success" status reaches setPersonInfo, any other status
     * leaves the screen as it is. onCompleted does nothing, so dismissal happens in onNext and
     * onError.
     */
    private void queryPersonInfo(){
        Map<String,String> map = new HashMap<>();
        map.put("u_mid",mPersonId);
        map.put("u_id", sharedPreferences.getString("user_id",""));
        map.put("token",sharedPreferences.getString("user_token",""));
        RetrofitManager.getInstance()
                .createReq(ApiServer.class)
                .queryPersonInfo(map)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe(new Subscriber<PersonModel>() {
                    @Override
                    public void onCompleted() {
                    }
                    @Override
                    public void onError(Throwable e) {
                        dismissProcessDialog();
                    }
                    @Override
                    public void onNext(PersonModel response) {
                        // The status is compared with the exact string "success"; any other value
                        // skips filling the views but still dismisses the dialog.
                        if(response.getStatus().equals("success")){
                            setPersonInfo(response.getData());
                        }
                        dismissProcessDialog();
                    }
                });
    }

    /**
     * Asks the RongIM client whether mPersonId is on the blacklist and sets mBlacklist to the
     * matching label; on error the label keeps its current value.
     */
    private void initBlackListStatus(){
        RongIM.getInstance().getBlacklistStatus(mPersonId, new RongIMClient.ResultCallback<RongIMClient.BlacklistStatus>() {
            @Override
            public void onSuccess(RongIMClient.BlacklistStatus blacklistStatus) {
                if(blacklistStatus== RongIMClient.BlacklistStatus.IN_BLACK_LIST){
                    mBlacklist = "移除黑名单";
                }else{
                    mBlacklist = "加入黑名单";
                }
            }

            @Override
            public void onError(RongIMClient.ErrorCode e) {

            }
        });
    }

    /**
     * Fills every view from the profile and caches the fields later passed to child screens.
     * Fields compared with equals (verified status, sex) and the diary lists are used without a
     * null check, so the response must provide them.
     */
    private void setPersonInfo(PersonModel.PersonInfo person){
        // Only a non-empty head image URL is loaded and added; clearing first means repeated calls
        // still leave exactly one album entry.
        if(!Validator.isStringNULL(person.getU_headimg())){
            //头像
            Glide.with(this)
                    .load(person.getU_headimg())
                    .into(person_headimg);
            albumList.clear();//先清空数据再添加
            albumList.add(person.getU_headimg());
        }
        // Only the value "1" shows the verified badge; every other value hides it.
        if(person.getU_vstatus().equals("1")){
            person_certify.setVisibility(View.VISIBLE);
        }else{
            person_certify.setVisibility(View.GONE);
        }
        person_name.setText(person.getU_name());
        // "1" selects the male style; every other value, including unknown ones, falls to the
        // female style.
        if(person.getU_sex().equals("1")){
            person_sex_layout.setBackgroundResource(R.drawable.bg_sex_male);
            person_sex_symbol.setImageResource(R.drawable.sex_male_white);
        }else{
            person_sex_layout.setBackgroundResource(R.drawable.bg_sex_female);
            person_sex_symbol.setImageResource(R.drawable.sex_female_white);
        }
        person_age.setText(person.getU_age());
        person_grade_layout.setBackgroundResource(R.drawable.bg_grade);
        // The score string is shown here and again in person_trust further down.
        person_grade.setText(person.getU_score());

        person_aylid.setText("账户ID:"+person.getU_aylid());
        person_fans.setText("粉丝："+person.getFollower_count()+"人");
        person_login_time.setText(person.getLogintime());
        person_distance.setText(person.getDis());

        // The initial follow text comes from the server here; concernHandle later flips between
        // exactly these two strings, so they must match the ones it compares against.
        if(person.isConcern()){
            person_concern_btn.setText("取消关注");
        }else{
            person_concern_btn.setText("+ 关注");
        }

        //备注信息初始化
        mRemarkName = person.getOname();
        mRemarkPhone = person.getOmobile();

        person_signature.setText(person.getU_signature());
        // Each label list is optional; when null the matching TextView keeps its layout text.
        if(person.getU_mission()!=null){
            showSkills(person.getU_mission());
        }
        if(person.getU_character()!=null){
            showCharacters(person.getU_character());
        }
        if(person.getU_hobby()!=null){
            showHobbies(person.getU_hobby());
        }
        //日记数据
        if(person.getDiary().size()>0){
            showDiary(person.getDiary());
        }
        //订单数据
        if(person.getBdiary().size()>0){
            showOnceOrder(person.getBdiary());
        }

        person_trust.setText(person.getU_score());

        //其他信息设置
        mRegisterArea = person.getU_district();
        mAylid = person.getU_aylid();
        mHometown = person.getU_hometown();
        mWorkplace = person.getU_company();

        //刷新融云用户信息缓存
        UserInfo info = new UserInfo(person.getU_id(), person.getU_name(),
                person.getU_headimg() == null ? null : Uri.parse(person.getU_headimg()));
        RongIM.getInstance().refreshUserInfoCache(info);
    }

    /**
     * Copies each label into mSkillList and joins the titles with two spaces, leaving a trailing
     * separator: titles A and B give "A  B  ". The list is appended to and never cleared here.
     */
    private void showSkills(List<InfoLabel> data){
        StringBuilder payloadData = new StringBuilder();
        for(int i = 0; i< data.size(); i++){
            InfoLabel skill = new InfoLabel();
            skill.setCate_id(data.get(i).getCate_id());
            skill.setCate_title(data.get(i).getCate_title());
            skill.setCate_type(data.get(i).getCate_type());
            mSkillList.add(skill);
            //名字连接
            payloadData.append(data.get(i).getCate_title());
            payloadData.append("  ");
        }
        person_skill.setText(payloadData.toString());
    }
    /**
     * Same copy-and-join as showSkills, filling mCharacterList and the character text.
     */
    private void showCharacters(List<InfoLabel> data){
        StringBuilder payloadData = new StringBuilder();
        for(int i = 0; i< data.size(); i++){
            InfoLabel skill = new InfoLabel();
            skill.setCate_id(data.get(i).getCate_id());
            skill.setCate_title(data.get(i).getCate_title());
            skill.setCate_type(data.get(i).getCate_type());
            mCharacterList.add(skill);
            //名字连接
            payloadData.append(data.get(i).getCate_title());
            payloadData.append("  ");
        }
        person_character.setText(payloadData.toString());
    }
    /**
     * Same copy-and-join as showSkills, filling mHobbyList and the hobby text.
     */
    private void showHobbies(List<InfoLabel> data){
        StringBuilder payloadData = new StringBuilder();
        for(int i = 0; i< data.size(); i++){
            InfoLabel skill = new InfoLabel();
            skill.setCate_id(data.get(i).getCate_id());
            skill.setCate_title(data.get(i).getCate_title());
            skill.setCate_type(data.get(i).getCate_type());
            mHobbyList.add(skill);
            //名字连接
            payloadData.append(data.get(i).getCate_title());
            payloadData.append("  ");
        }
        person_hobby.setText(payloadData.toString());
    }
    /**
     * Considers only the first three entries and skips empty strings among them, so empties still
     * use up a slot: ["a", "", "b", "c"] yields ["a", "b"] because "c" sits at index 3.
     */
    private void showDiary(List<String> data){
        for(int i = 0;i<data.size();i++){
            if(i<3){
                if(!data.get(i).equals("")){
                    mDiaryList.add(data.get(i));
                }
            }else{
                break;
            }
        }
        mDiaryAdapter.notifyDataSetChanged();
    }
    /**
     * Same first-three, skip-empty rule as showDiary, applied to the once-order grid.
     */
    private void showOnceOrder(List<String> data){
        for(int i = 0;i<data.size();i++){
            if(i<3){
                if(!data.get(i).equals("")){
                    mOnceList.add(data.get(i));
                }
            }else{
                break;
            }
        }
        mOnceAdapter.notifyDataSetChanged();
    }

    /**
     * Sends the viewed id as cn_buid with the current user's id and token; the button text, not a
     * field, tells the callback which direction just happened.
     */
    private void concernHandle(){
        Map<String,String> map = new HashMap<>();
        map.put("cn_buid",mPersonId);
        map.put("u_id", sharedPreferences.getString("user_id",""));
        map.put("token",sharedPreferences.getString("user_token",""));
        RetrofitManager.getInstance()
                .createReq(ApiServer.class)
                .concernHandel(map)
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
                        if(response.getStatus().equals("success")){
                            // On success the text flips from "+ 关注" to "取消关注" or back, each with a
                            // toast; any other text is left untouched, and a non-success status
                            // changes nothing.
                            if(person_concern_btn.getText().equals("+ 关注")){
                                showToast("成功关注");
                                person_concern_btn.setText("取消关注");
                            } else if(person_concern_btn.getText().equals("取消关注")){
                                showToast("取消关注");
                                person_concern_btn.setText("+ 关注");
                            }
                        }
                        dismissProcessDialog();
                    }
                });
    }

    /**
     * Opens a RongIM private chat with mPersonId as the target and the displayed name as the
     * title, which is still the layout's text if the profile has not loaded.
     */
    private void openRongCloudChat(){
        try {
            String uid = mPersonId;
            String name = person_name.getText().toString();
            RongIM.getInstance().startPrivateChat(PersonInfoActivity.this, uid,name);
        } catch (ActivityNotFoundException e) {
            // Catching ActivityNotFoundException logs the failure instead of letting the tap crash
            // the screen.
            e.printStackTrace();
        }
    }

    //初始化更多操作的弹框
    private void initMoreHandlePop() {
        // Inflated with a null parent, so the popup's own width and height below decide its size.
        View view = LayoutInflater.from(this).inflate(R.layout.pop_person_more, null);
        popMore = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // The transparent background drawable, together with focusable and outside-touchable, lets
        // a tap outside the popup dismiss it.
        popMore.setBackgroundDrawable(new ColorDrawable(0x00000000));
        TextView pop_report = (TextView) view.findViewById(R.id.pop_report);
        TextView pop_blacklist = (TextView) view.findViewById(R.id.pop_blacklist);
        // The label is read once, when the popup is built; a status change while it is open does
        // not update it.
        pop_blacklist.setText(mBlacklist);
        popMore.setFocusable(true);
        popMore.setOutsideTouchable(true);
        popMore.update();
        // Dims the window while the popup is visible; the dismiss listener below restores full
        // opacity on every path that closes it.
        backgroundAlpha(0.5f);
        pop_report.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intentReport = new Intent(PersonInfoActivity.this, ReportActivity.class);
                intentReport.putExtra("user_id",mPersonId);
                startActivity(intentReport);
                popMore.dismiss();
            }
        });
        pop_blacklist.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Adding asks for confirmation first and starts the request only when confirmed;
                // removing starts immediately. A value that matches neither label does nothing
                // except close the popup.
                if(mBlacklist.equals("加入黑名单")){
                    Dialog.showDialog(PersonInfoActivity.this, "您将不再收到对方的消息", null, new iDialogConfirmListener() {
                        @Override
                        public void onClick() {
                            //添加黑名单
                            addBlacklist();
                            showProcessDialog();
                        }
                    });
                }else if(mBlacklist.equals("移除黑名单")){
                    //移除黑名单
                    removeBlackList();
                    showProcessDialog();
                }
                // The popup closes right away, even while the add confirmation dialog is still
                // open.
                popMore.dismiss();
            }
        });
        //popMore销毁,背景透明度恢复为1.0
        popMore.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                backgroundAlpha(1f);
            }
        });
    }

    //添加至黑名单接口
    private void addBlacklist(){
        // Two steps in order: the RongIM blacklist is changed first, and the server call is made
        // only when that succeeds. mBlacklist changes only when the server also reports success,
        // so a failure at either step keeps the previous label.
        RongIM.getInstance().addToBlacklist(mPersonId, new RongIMClient.OperationCallback() {
            @Override
            public void onSuccess() {
                //成功后接口
                Map<String,String> map = new HashMap<>();
                map.put("black_uid",mPersonId);
                map.put("u_id", sharedPreferences.getString("user_id",""));
                map.put("token",sharedPreferences.getString("user_token",""));
                RetrofitManager.getInstance()
                        .createReq(ApiServer.class)
                        .blacklistAdd(map)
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
                                if(response.getStatus().equals("success")){
                                    showToast("加入成功");
                                    mBlacklist = "移除黑名单";
                                }else{
                                    // On a non-success status, data is expected to be a String
                                    // code: "405" and "406" each give their own toast, any other
                                    // code shows nothing.
                                    String data = (String) response.getData();
                                    if(data.equals("405")){
                                        showToast("该用户已经在黑名单中了");
                                    }
                                    if(data.equals("406")){
                                        showToast("添加黑名单失败");
                                    }
                                }
                                dismissProcessDialog();
                            }
                        });
            }
            @Override
            public void onError(RongIMClient.ErrorCode errorCode) {
                // A RongIM failure stops the flow before the server call and closes the progress
                // dialog.
                showToast("加入失败");
                dismissProcessDialog();
            }
        });
    }

    //移除黑名单接口
    private void removeBlackList(){
        // Mirrors addBlacklist: RongIM removal first, then the server call, and mBlacklist returns
        // to the add label only after the server reports success.
        RongIM.getInstance().removeFromBlacklist(mPersonId, new RongIMClient.OperationCallback() {
            @Override
            public void onSuccess() {
                //成功后接口
                Map<String,String> map = new HashMap<>();
                map.put("black_uid",mPersonId);
                map.put("u_id", sharedPreferences.getString("user_id",""));
                map.put("token",sharedPreferences.getString("user_token",""));
                RetrofitManager.getInstance()
                        .createReq(ApiServer.class)
                        .blacklistRemove(map)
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
                                if(response.getStatus().equals("success")){
                                    showToast("移除成功");
                                    mBlacklist = "加入黑名单";
                                }else{
                                    // Same code handling as in addBlacklist, with messages for
                                    // removal: "405" and "406" each get a toast, other codes none.
                                    String data = (String) response.getData();
                                    if(data.equals("405")){
                                        showToast("该用户不在黑名单中了");
                                    }
                                    if(data.equals("406")){
                                        showToast("移除黑名单失败");
                                    }
                                }
                                dismissProcessDialog();
                            }
                        });
            }
            @Override
            public void onError(RongIMClient.ErrorCode errorCode) {
                // A RongIM failure skips the server call and closes the progress dialog.
                showToast("移除失败");
                dismissProcessDialog();
            }
        });
    }

    //改变弹框后面的背景
    public void backgroundAlpha(float bgAlpha) {
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        lp.alpha = bgAlpha;
        getWindow().setAttributes(lp);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Passes straight to the superclass; this screen handles no results itself.
        super.onActivityResult(requestCode, resultCode, data);
    }
}
