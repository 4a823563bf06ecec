/*
 * Shows the profile of the user whose id and token are kept in shared preferences, with a menu of
 * links to other screens. onCreateView inflates the layout, binds the views, shows a progress
 * dialog and wires the listeners. Each onResume and each swipe-to-refresh runs queryPersonalInfo,
 * which fetches the profile on an IO thread and, on the main thread, fills the views through
 * showPersonalInfo, then hides the dialog and the refresh spinner. showPersonalInfo also keeps the
 * avatar URL in albumList for the full-size viewer and the help labels in mHelps, which the label
 * editor receives and hands back through onActivityResult.
 */
package com.evlalin.user.personal;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evlalin.user.R;
import com.evlalin.user.discover.datum.DiaryMineActivity;
import com.evlalin.user.main.MyContext;
import com.evlalin.user.okhttp.ApiServer;
import com.evlalin.user.okhttp.RetrofitManager;
import com.evlalin.user.personal.encounter.EncounterRecordActivity;
import com.evlalin.user.personal.feedback.FeedbackActivity;
import com.evlalin.user.personal.info.InfoEntity;
import com.evlalin.user.personal.info.InfoLabel;
import com.evlalin.user.personal.info.LabelEditActivity;
import com.evlalin.user.personal.info.PersonalInfoActivity;
import com.evlalin.user.personal.invite.InviteActivity;
import com.evlalin.user.personal.oaccept.OrderAcceptActivity;
import com.evlalin.user.personal.orelease.OrderReleaseActivity;
import com.evlalin.user.personal.setting.SettingActivity;
import com.evlalin.user.personal.wallet.WalletActivity;
import com.evlalin.user.util.Validator;
import com.evlalin.user.util.imgbrowser.ImageBrowserActivity;
import com.evlalin.user.util.progress.Progress;
import com.evlalin.user.util.view.RoundImageView;
import com.bumptech.glide.Glide;

import io.rong.imkit.RongIM;
import io.rong.imlib.model.UserInfo;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class PersonalFragment extends Fragment implements View.OnClickListener {
    private SwipeRefreshLayout personal_swipe_refresh;
    private FrameLayout personal_info_edit;
    private FrameLayout personal_edit;
    private ImageView personal_portrait_bg;
    private RoundImageView personal_portrait;
    private TextView personal_name;
    private LinearLayout personal_sex_layout;
    private ImageView personal_sex_symbol;
    private TextView personal_age;
    private LinearLayout personal_grade_layout;
    private TextView personal_grade;
    private TextView personal_aylid;
    private TextView personal_workplace;
    private TextView personal_fans;
    private TextView personal_concerns;
    private LinearLayout personal_release;
    private LinearLayout personal_love;
    private LinearLayout personal_receive;
    private LinearLayout personal_encounter;
    private LinearLayout personal_skill;
    private LinearLayout personal_diary;
    private LinearLayout personal_wallet;
    private LinearLayout personal_invite;
    private LinearLayout personal_feedback;
    private FrameLayout personal_setting1;
    private LinearLayout personal_setting2;

    /**
     * Fetched when the fragment object is built; queryPersonalInfo and showPersonalInfo read
     * "user_id" and "user_token" from it, each falling back to an empty string when not stored.
     */
    private SharedPreferences sharedPreferences = MyContext.getInstance().getSharedPreferences();
    /**
     * Album handed to the image browser; showPersonalInfo clears it before adding, so it holds at
     * most the current avatar URL, and it stays empty until a profile with a non-empty avatar
     * arrives.
     */
    private List<String> albumList = new ArrayList<>();

    /**
     * Request code for the label editor; onActivityResult takes a result only when it comes with
     * this code and RESULT_OK.
     */
    public static final int REQ_HELP = 0x0000;
    /**
     * Serves both as the "source" value sent to the label editor and as the extra key under which
     * the label list goes out and comes back.
     */
    public static final String KEY_HELP = "help";
    /**
     * Replaced as a whole by the server's u_mission list in showPersonalInfo and by the editor's
     * list in onActivityResult, so whichever arrives last wins.
     */
    private List<InfoLabel> mHelps = new ArrayList<>();

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_personal, container, false);
        // Views must be bound before initListener attaches listeners to them; the dialog shown by
        // initData is dismissed only by the callback of the query that onResume starts.
        initView(view);
        initData();
        initListener();
        return view;
    }

    /**
     * Binds each field by id; personal_skill comes from personal_help_label and personal_setting1
     * from personal_setting, the ids that onClick switches on.
     */
    private void initView(View view) {
        personal_swipe_refresh = (SwipeRefreshLayout) view.findViewById(R.id.personal_swipe_refresh);
        personal_info_edit = (FrameLayout) view.findViewById(R.id.personal_info_edit);
        personal_edit = (FrameLayout) view.findViewById(R.id.personal_edit);
        personal_portrait_bg = (ImageView) view.findViewById(R.id.personal_portrait_bg);
        personal_portrait = (RoundImageView) view.findViewById(R.id.personal_portrait);
        personal_name = (TextView) view.findViewById(R.id.personal_name);
        personal_sex_layout = (LinearLayout) view.findViewById(R.id.personal_sex_layout);
        personal_sex_symbol = (ImageView) view.findViewById(R.id.personal_sex_symbol);
        personal_age = (TextView) view.findViewById(R.id.personal_age);
        personal_grade_layout = (LinearLayout) view.findViewById(R.id.personal_grade_layout);
        personal_grade = (TextView) view.findViewById(R.id.personal_grade);
        personal_aylid = (TextView) view.findViewById(R.id.personal_aylid);
        personal_workplace = (TextView) view.findViewById(R.id.personal_workplace);
        personal_fans = (TextView) view.findViewById(R.id.personal_fans);
        personal_concerns = (TextView) view.findViewById(R.id.personal_concerns);
        personal_release = (LinearLayout) view.findViewById(R.id.personal_release);
        personal_love = (LinearLayout) view.findViewById(R.id.personal_love);
        personal_receive = (LinearLayout) view.findViewById(R.id.personal_receive);
        personal_encounter = (LinearLayout) view.findViewById(R.id.personal_encounter);
        personal_skill = (LinearLayout) view.findViewById(R.id.personal_help_label);
        personal_diary = (LinearLayout) view.findViewById(R.id.personal_diary);
        personal_wallet = (LinearLayout) view.findViewById(R.id.personal_wallet);
        personal_invite = (LinearLayout) view.findViewById(R.id.personal_invite);
        personal_feedback = (LinearLayout) view.findViewById(R.id.personal_feedback);
        personal_setting1 = (FrameLayout) view.findViewById(R.id.personal_setting);
        personal_setting2 = (LinearLayout) view.findViewById(R.id.personal_setting2);
    }

    private void initData() {
        // 显示加载框
        Progress.showProcessDialog(getActivity());
    }

    private void initListener() {
        // 头像展示(大)
        personal_portrait.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the viewer at index 0 of albumList, marked as a network source, with a
                // zoom enter animation and no exit animation.
                Intent intent = new Intent(getActivity(), ImageBrowserActivity.class);
                intent.putExtra("position", 0);
                // The cast is needed because putExtra takes a Serializable; albumList is created
                // as an ArrayList, which is serializable.
                intent.putExtra("albums", (Serializable) albumList);
                intent.putExtra("source", "network");
                startActivity(intent);
                getActivity().overridePendingTransition(R.anim.zoom_enter, 0);
            }
        });
        // 订阅刷新事件
        personal_swipe_refresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // The spinner started by the pull is stopped in the query's onNext or onError, not
                // here.
                queryPersonalInfo();
            }
        });
        // 跳转至“编辑资料”页面
        personal_info_edit.setOnClickListener(this);
        // Both edit views open the same screen; onClick handles their ids in one case.
        personal_edit.setOnClickListener(this);
        // 跳转至“发布的标”页面
        personal_release.setOnClickListener(this);
        // 跳转至“收藏的标”页面
        personal_love.setOnClickListener(this);
        // 跳转至“领取的标”页面
        personal_receive.setOnClickListener(this);
        // 跳转至“遇见记录”页面
        personal_encounter.setOnClickListener(this);
        // 跳转至“技能重点”编辑页面
        personal_skill.setOnClickListener(this);
        // 跳转至“认证修图”列表页面
        personal_diary.setOnClickListener(this);
        // 跳转至“我的钱包”页面
        personal_wallet.setOnClickListener(this);
        // 跳转至“邀请注册”页面
        personal_invite.setOnClickListener(this);
        // 跳转至“意见反馈”页面
        personal_feedback.setOnClickListener(this);
        // 跳转至“设置”页面
        personal_setting1.setOnClickListener(this);
        // Both setting views share one case in onClick.
        personal_setting2.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Each id opens one screen and ids not listed do nothing. The release and accept screens
        // both get index 0, and DiaryMineActivity is reused with type "2" for the favourites entry
        // and "1" for the diary entry.
        switch (v.getId()) {
            // 跳转至“编辑资料”页面
            case R.id.personal_edit:
            case R.id.personal_info_edit:
                startActivity(new Intent(getActivity(), PersonalInfoActivity.class));
                break;
            // 跳转至“发布的标”页面
            case R.id.personal_release:
                Intent reInt = new Intent(getActivity(), OrderReleaseActivity.class);
                reInt.putExtra("index", 0);
                startActivity(reInt);
                break;
            // 跳转至“收藏的标”页面
            case R.id.personal_love:
                Intent loveInt = new Intent(getActivity(), DiaryMineActivity.class);
                loveInt.putExtra("type", "2");
                startActivity(loveInt);
                break;
            // 跳转至“领取的标”页面
            case R.id.personal_receive:
                Intent acInt = new Intent(getActivity(), OrderAcceptActivity.class);
                acInt.putExtra("index", 0);
                startActivity(acInt);
                break;
            // 跳转至“遇见记录”页面
            case R.id.personal_encounter:
                startActivity(new Intent(getActivity(), EncounterRecordActivity.class));
                break;
            // 跳转至“技能编辑”页面
            case R.id.personal_help_label:
                Intent helpInt = new Intent(getActivity(), LabelEditActivity.class);
                helpInt.putExtra("source", KEY_HELP);
                helpInt.putExtra(KEY_HELP, (Serializable) mHelps);
                // Started for a result so the edited list comes back in onActivityResult under
                // REQ_HELP; the current mHelps is sent so the editor starts from it.
                startActivityForResult(helpInt, REQ_HELP);
                break;
            // 跳转至“认证修图”页面
            case R.id.personal_diary:
                Intent diaryInt = new Intent(getActivity(), DiaryMineActivity.class);
                diaryInt.putExtra("type", "1");
                startActivity(diaryInt);
                break;
            // 跳转至“我的钱包”页面
            case R.id.personal_wallet:
                startActivity(new Intent(getActivity(), WalletActivity.class));
                break;
            // 跳转至“邀请注册”页面
            case R.id.personal_invite:
                startActivity(new Intent(getActivity(), InviteActivity.class));
                break;
            // 跳转至“意见反馈”页面
            case R.id.personal_feedback:
                startActivity(new Intent(getActivity(), FeedbackActivity.class));
                break;
            // 跳转至“设置”页面
            case R.id.personal_setting:
            case R.id.personal_setting2:
                startActivity(new Intent(getActivity(), SettingActivity.class));
                break;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on first display and on every return from a screen opened here, so changes made
        // there show up; after the label editor, this refresh follows onActivityResult and, once
        // its response arrives, replaces mHelps with the server copy.
        queryPersonalInfo();
    }

    // 查询个人信息
    private void queryPersonalInfo() {
        // Missing values become empty strings and the request is still sent with them.
        String uid = sharedPreferences.getString("user_id", "");
        String token = sharedPreferences.getString("user_token", "");
        // The Retrofit call is consumed as an RxJava Observable: the request runs on the io
        // scheduler, and the callbacks run on the main thread because they touch views.
        RetrofitManager.getInstance()
                .createReq(ApiServer.class)
                .queryPersonalInfo(uid, token)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe(new Subscriber<InfoEntity>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        // On failure the views keep whatever they showed before; only the dialog
                        // and the spinner are cleared.
                        Progress.dismissProcessDialog();
                        personal_swipe_refresh.setRefreshing(false);
                    }

                    @Override
                    public void onNext(InfoEntity response) {
                        // Only a "success" status updates the views; any other status still clears
                        // the dialog and the spinner, the same as an error.
                        if (response.getStatus().equals("success")) {
                            showPersonalInfo(response.getData());
                        }
                        Progress.dismissProcessDialog();
                        personal_swipe_refresh.setRefreshing(false);
                    }
                });
    }

    // 展示个人信息
    private void showPersonalInfo(InfoEntity.Info data) {
        // 头像
        if (!Validator.isStringNULL(data.getU_headimg())) {
            // The same URL fills both the background image and the round portrait; when the avatar
            // is empty, the previous images and albumList are left unchanged.
            Glide.with(getActivity()).load(data.getU_headimg()).into(personal_portrait_bg);
            Glide.with(getActivity()).load(data.getU_headimg()).into(personal_portrait);
            albumList.clear();
            albumList.add(data.getU_headimg());
        }
        // 姓名
        personal_name.setText(data.getU_name());
        // 性别
        if (data.getU_sex().equals("2")) {
            personal_sex_layout.setBackgroundResource(R.drawable.bg_sex_female);
            personal_sex_symbol.setImageResource(R.drawable.sex_female_white);
        } else {
            personal_sex_layout.setBackgroundResource(R.drawable.bg_sex_male);
            personal_sex_symbol.setImageResource(R.drawable.sex_male_white);
        }
        // 年龄
        personal_age.setText(data.getU_age());
        // 信誉分
        personal_grade_layout.setBackgroundResource(R.drawable.bg_grade);
        // The score view also gets the grade background each time data arrives.
        personal_grade.setText(data.getU_score());
        // ID
        personal_aylid.setText("ID:" + data.getU_aylid());
        // 工作单位
        personal_workplace.setText(data.getU_company());
        // 粉丝
        personal_fans.setText(data.getFollower_count());
        // 关注
        personal_concerns.setText(data.getFollow_count());
        // 技能标签、需求标签
        mHelps = data.getU_mission();
        // 通知融云
        UserInfo info = new UserInfo(sharedPreferences.getString("user_id", ""),
                data.getU_name(), data.getU_headimg() == null ? null : Uri.parse(data.getU_headimg()));
        RongIM.getInstance().refreshUserInfoCache(info);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == Activity.RESULT_OK && requestCode == REQ_HELP) {
            // The unchecked cast expects the editor to return a List<InfoLabel> under KEY_HELP.
            mHelps = (List<InfoLabel>) data.getSerializableExtra(KEY_HELP);
        }
    }
}
