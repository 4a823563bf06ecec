/*
 * Shows a popup for a pushed message that arrives as a JSON string in the "message" extra, and
 * finishes the activity once that popup closes. initView keeps the launching intent, and
 * processLogic parses its type and status. A red packet (type "2", status "6") or an encounter
 * (type "4") first gets a confirm dialog, and confirming opens the matching custom dialog. The red
 * packet dialog stores its views and animation in fields, which chaiDouRP's response callback then
 * uses, so showRedPacket must run before any grab request. Profile, grab and chat actions check
 * the "is_login" preference and send the user to LoginActivity when it is not "logined".
 */
package com.evlalin.user.main;

import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evlalin.user.R;
import com.evlalin.user.login.LoginActivity;
import com.evlalin.user.nearby.person.PersonInfoActivity;
import com.evlalin.user.nearby.redpacket.RPDouActivity;
import com.evlalin.user.nearby.task.TaskReleaseActivity;
import com.evlalin.user.okhttp.ApiServer;
import com.evlalin.user.okhttp.BaseResponse;
import com.evlalin.user.okhttp.RetrofitManager;
import com.evlalin.user.util.RotateY3DAdmin;
import com.evlalin.user.util.ToastUtil;
import com.evlalin.user.util.dialog.Dialog;
import com.evlalin.user.util.dialog.iDialogConfirmListener;
import com.evlalin.user.util.dialog.iDialogDismissListener;
import com.evlalin.user.util.view.RoundImageView;
import com.bumptech.glide.Glide;
import com.google.gson.internal.LinkedTreeMap;

import io.rong.imkit.RongIM;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class MyAlertActivity extends BaseActivity {

    /**
     * 传递的参数Key值
     */
    public static final String KEY_MESSAGE="message";

    /** 传递过来的intent */
    private Intent alertIntent;

    /** 红包主布局 */
    LinearLayout pop_rp_grab;
    /** 拆红包布局 */
    LinearLayout pop_rp_open;
    /** 领取到的金额 */
    TextView pop_grab_money;
    /** 抢到布局 */
    LinearLayout pop_grab_success;
    /** 没抢到布局 */
    LinearLayout pop_grab_fail;

    /** 3D翻转动画 */
    RotateY3DAdmin rotateY3DAdmin;

    /** SharedPreferences变量 */
    private SharedPreferences sharedPreferences= MyContext.getInstance().getSharedPreferences();


    /**
     * Only stores the launching intent; processLogic reads it from alertIntent later.
     */
    @Override
    protected void initView(Bundle savedInstanceState) {
        alertIntent=getIntent();

    }

    @Override
    protected void processLogic(Bundle savedInstanceState) {

        if(alertIntent!=null){
            try {
                // The extra holds the whole pushed payload as a JSON string; it must parse as an
                // object with string-readable "content", "type" and "status" keys.
                final JSONObject data=new JSONObject(alertIntent.getStringExtra(KEY_MESSAGE));
                // getString throws JSONException when any of these three keys is missing, which
                // jumps to the catch below, so no dialog is shown at all.
                String content = data.getString("content");
                String type = data.getString("type");
                String status = data.getString("status");

                // The type checks are separate ifs. A type "2" message with a status other than
                // "6", or any type other than "2" or "4", shows no dialog and leaves the activity
                // open.
                if(type.equals("2")){
                    //如果是红包
                    if(status.equals("6")){
                        // data is final so this listener can read "id" and "user" only when the
                        // user confirms; dismissing the confirm dialog ends the activity.
                        Dialog.showDialog(MyAlertActivity.this,content,null, new iDialogConfirmListener() {
                                    @Override
                                    public void onClick() {
                                        try {
                                            // A missing "id" or "user" key only prints the stack
                                            // trace, so the red packet dialog does not open.
                                            showRedPacket(data.getString("id"),data.getJSONObject("user"));
                                        } catch (JSONException e) {
                                            e.printStackTrace();
                                        }
                                    }
                                },
                                new iDialogDismissListener() {
                                    @Override
                                    public void onDismiss() {
                                        MyAlertActivity.this.finish();
                                    }
                                });
                    }
                }
                // The encounter path needs only the "user" object from the same payload.
                if(type.equals("4")){
                    //如果是遇见
                    Dialog.showDialog(MyAlertActivity.this,content,null, new iDialogConfirmListener() {
                                @Override
                                public void onClick() {
                                    try {
                                        // As with the red packet, a missing "user" key prints the
                                        // stack trace and no encounter dialog appears.
                                        showEncounter(data.getJSONObject("user"));
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                }
                            },
                            new iDialogDismissListener() {
                                @Override
                                public void onDismiss() {
                                    MyAlertActivity.this.finish();
                                }
                            });
                }

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    protected void setListener() {

    }

    /**
     * 显示红包窗口
     * @param mid 红包id
     *
     */
    private void showRedPacket(final String mid,final JSONObject user) {

        // Every user.getString call below can throw, and the catch only logs it, so a sender
        // object without "u_headimg", "u_name" or "u_id" cuts the setup short.
        try {
            AlertDialog.Builder alertBuilder = new AlertDialog.Builder(this,R.style.Theme_Transparent);
            View rpView = Dialog.getView(this,R.layout.pop_rp_grab);
            // These layouts are kept in fields rather than locals because the grab response in
            // chaiDouRP switches between them.
            pop_rp_grab= (LinearLayout) rpView.findViewById(R.id.pop_rp_grab);
            pop_rp_grab.setVisibility(View.VISIBLE);
            /** 红包发送人头像 */
            final RoundImageView pop_headimg1 = (RoundImageView) rpView.findViewById(R.id.pop_headimg1);
            /** 红包发送人用户名 */
            final TextView pop_nickname = (TextView) rpView.findViewById(R.id.pop_nickname);
            /** 拆红包动作 */
            final ImageView pop_chai = (ImageView) rpView.findViewById(R.id.pop_chai);
            pop_rp_open= (LinearLayout) rpView.findViewById(R.id.pop_rp_open);
            // The opened layout stays hidden until a grab response of success or code 406 reveals
            // it.
            pop_rp_open.setVisibility(View.GONE);
            /** 拆开后的红包发送人头像 */
            RoundImageView pop_headimg2 = (RoundImageView) rpView.findViewById(R.id.pop_headimg2);
            pop_grab_success = (LinearLayout) rpView.findViewById(R.id.pop_grab_success);
            pop_grab_money = (TextView) rpView.findViewById(R.id.pop_grab_money);
            pop_grab_fail = (LinearLayout) rpView.findViewById(R.id.pop_grab_fail);
            /** 关闭红包窗口 */
            ImageView pop_rp_cancel = (ImageView) rpView.findViewById(R.id.pop_rp_cancel);
            alertBuilder.setView(rpView);
            final AlertDialog alertDialog = alertBuilder.create();
            // The dialog is shown before the sender's avatar and name are filled in; the views
            // update in place once Glide finishes loading.
            alertDialog.show();
            //显示红包发送人数据
            Glide.with(MyAlertActivity.this).load(user.getString("u_headimg")).crossFade().into(pop_headimg1);
            pop_nickname.setText(user.getString("u_name"));
            Glide.with(MyAlertActivity.this).load(user.getString("u_headimg")).crossFade().into(pop_headimg2);



            // Tapping the sender's avatar opens PersonInfoActivity with the sender's "u_id" when
            // logged in, and opens the login screen otherwise.
            pop_headimg1.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    //判断是否登录
                    if(sharedPreferences.getString("is_login","").equals("logined")){
                        try {
                            Intent intent=new Intent(MyAlertActivity.this,PersonInfoActivity.class);
                            intent.putExtra("id",user.getString("u_id"));
                            startActivity(intent);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }else{
                        toLogin();
                    }
                }
            });
            // The avatar on the opened layout behaves the same way as the one on the grab layout.
            pop_headimg2.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    //判断是否登录
                    if(sharedPreferences.getString("is_login","").equals("logined")){
                        try {
                            Intent intent= new Intent(MyAlertActivity.this,PersonInfoActivity.class);
                            intent.putExtra("id",user.getString("u_id"));
                            startActivity(intent);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }else{
                        toLogin();
                    }
                }
            });
            //点击拆
            pop_chai.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The animation and the grab request both sit behind the login check, so a
                    // logged-out tap only opens the login screen.
                    if(sharedPreferences.getString("is_login","").equals("logined")){

                        // The pivot is the button's centre, so the coin spins about its own
                        // middle; for example, a 120 by 80 pixel button gives a pivot of (60, 40).
                        float centerX = pop_chai.getWidth() / 2.0f;
                        float centerY = pop_chai.getHeight() / 2.0f;
                        // 构建3D旋转动画对象
                        rotateY3DAdmin = new RotateY3DAdmin(centerX,centerY);
                        // 动画持续时间（1000ms）
                        rotateY3DAdmin.setDuration(1000);
                        // 无限重复
                        rotateY3DAdmin.setRepeatCount(-1);
                        // 开始动画
                        pop_chai.startAnimation(rotateY3DAdmin);
                        //请求拆红包
                        chaiDouRP(mid);
                    }else{
                        // The dialog stays open under the login screen, so the user can tap again
                        // after logging in.
                        toLogin();
                    }
                }
            });
            //点击取消
            pop_rp_cancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Dismissing here triggers the dismiss listener set below, which also ends the
                    // activity.
                    if (alertDialog != null) {
                        alertDialog.dismiss();
                    }
                }
            });
            //窗口关闭时结束页面
            alertDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialogInterface) {
                    // Any way the red packet dialog closes finishes this activity, so the popup
                    // never leaves an empty screen behind.
                    MyAlertActivity.this.finish();
                }
            });
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * 请求拆取红包
     * @param mid   红包id
     */
    private void chaiDouRP(String mid){

        // Builds the request body from the stored user id and token, which are empty strings when
        // not saved, and sends the packet id as "mo_id".
        Map<String, String> map = new HashMap<>();
        map.put("u_id", sharedPreferences.getString("user_id",""));
        map.put("token", sharedPreferences.getString("user_token",""));
        map.put("mo_id", mid);
        // The request runs on the io scheduler and delivers results on the main thread, so the
        // callbacks below can change views directly.
        RetrofitManager.getInstance().createReq(ApiServer.class).rpDouGrab(map)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe(new Subscriber<BaseResponse>() {
                    @Override
                    public void onCompleted() {

                    }

                    // A network or parse error only stops the spin; the grab layout stays visible,
                    // so the user can tap it again.
                    @Override
                    public void onError(Throwable e) {
                        //动画停止
                        rotateY3DAdmin.cancel();
                    }

                    @Override
                    public void onNext(BaseResponse baseResponse) {
                        //返回拆到的金额
                        if(baseResponse.getStatus().equals("success")){
                            // On success the card flips to the opened layout and shows the success
                            // section instead of the failure section.
                            pop_rp_grab.setVisibility(View.GONE);
                            pop_rp_open.setVisibility(View.VISIBLE);

                            pop_grab_success.setVisibility(View.VISIBLE);
                            pop_grab_fail.setVisibility(View.GONE);

                            // Gson turns an untyped JSON object into a LinkedTreeMap and reads its
                            // numbers as Double, so a money value of 5 displays as "5.0"; a
                            // missing key displays as "null".
                            LinkedTreeMap<Object, Object> map1 =
                                    (LinkedTreeMap<Object, Object>) baseResponse.getData();
                            pop_grab_money.setText(map1.get("money")+"");
                        }else{
                            // 错误提示
                            String errorCode = (String) baseResponse.getData();
                            // Codes 403 and 40006 share the same toast. This case and codes 404
                            // and 405 keep the grab layout and stop the spin, so the card stays as
                            // it was.
                            if (errorCode.equals("403") || errorCode.equals("40006")) {
                                ToastUtil.show("领取失败");
                                rotateY3DAdmin.cancel();
                            }
                            if (errorCode.equals("404")) {
                                ToastUtil.show("不能抢自己的红包哦～");
                                rotateY3DAdmin.cancel();
                            }
                            if (errorCode.equals("405")) {
                                ToastUtil.show("已经抢过该红包了");
                                rotateY3DAdmin.cancel();
                            }
                            // Code 406 shows the opened card with the failure section instead of a
                            // toast. The spinning coin is on the grab layout, which is hidden
                            // here.
                            if (errorCode.equals("406")) {
                                pop_rp_grab.setVisibility(View.GONE);
                                pop_rp_open.setVisibility(View.VISIBLE);

                                pop_grab_success.setVisibility(View.GONE);
                                pop_grab_fail.setVisibility(View.VISIBLE);
                            }
                        }
                    }
                });
    }


    /**
     * 处理遇见
     *
     * @param user
     */
    private void showEncounter(final JSONObject user) {

        // Every getString on user below can throw JSONException, which is only logged.
        try {

            AlertDialog.Builder alertBuilder = new AlertDialog.Builder(this,R.style.Theme_Transparent);
            View encounterView = Dialog.getView(this,R.layout.pop_encounter);
            /** 取消 */
            FrameLayout pop_cancel = (FrameLayout) encounterView.findViewById(R.id.pop_cancel);
            /** 遇见人物头像 */
            RoundImageView pop_headimg = (RoundImageView) encounterView.findViewById(R.id.pop_headimg);
            /** 遇见人物用户名 */
            TextView pop_nickname = (TextView) encounterView.findViewById(R.id.pop_nickname);
            /** 遇见人物性别布局 */
            LinearLayout pop_sex_layout = (LinearLayout) encounterView.findViewById(R.id.pop_sex_layout);
            /** 遇见人物性别图标 */
            ImageView pop_sex_symbol = (ImageView) encounterView.findViewById(R.id.pop_sex_symbol);

            TextView pop_age = (TextView) encounterView.findViewById(R.id.pop_age);
            TextView pop_grade = (TextView) encounterView.findViewById(R.id.pop_grade);
            /** 抛豆抽 */
            Button pop_rp_btn = (Button) encounterView.findViewById(R.id.pop_rp_btn);
            /** 求助 */
            Button pop_help_btn = (Button) encounterView.findViewById(R.id.pop_help_btn);
            /** 聊一下 */
            Button pop_chat_btn = (Button) encounterView.findViewById(R.id.pop_chat_btn);

            alertBuilder.setView(encounterView);
            final AlertDialog alertDialog = alertBuilder.create();
            // The dialog is shown before its fields are filled, as in the red packet dialog.
            alertDialog.show();
            //获取数据
            final String uid = user.getString("u_id");
            // uid and nickname are final so the click listeners below can capture them for the
            // profile, packet, help and chat actions.
            final String nickname = user.getString("u_name");

            Glide.with(this).load(user.getString("u_headimg")).into(pop_headimg);
            pop_nickname.setText(nickname);
            // Only "2" selects the female style; any other value, including an empty string, falls
            // back to the male style.
            if (user.getString("u_sex").equals("2")) {
                pop_sex_layout.setBackgroundResource(R.drawable.bg_sex_female);
                pop_sex_symbol.setImageResource(R.drawable.sex_female_white);
            } else {
                pop_sex_layout.setBackgroundResource(R.drawable.bg_sex_male);
                pop_sex_symbol.setImageResource(R.drawable.sex_male_white);
            }
            // Birth and score go into the age and grade views as the server sent them, with no
            // conversion.
            pop_age.setText(user.getString("u_birth"));
            pop_grade.setText(user.getString("u_score"));
            //点击取消
            pop_cancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Closing here fires the dismiss listener set at the end of this method, which
                    // finishes the activity.
                    if (alertDialog != null) {
                        alertDialog.dismiss();
                    }
                }
            });
            // The avatar checks login before opening the person's profile with uid.
            pop_headimg.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    //判断是否登录
                    if (sharedPreferences.getString("is_login","").equals("logined")) {
                        //详情
                        Intent intent=new Intent(MyAlertActivity.this,PersonInfoActivity.class);
                        intent.putExtra("id",uid);
                        startActivity(intent);
                    } else {
                        toLogin();
                    }


                }
            });
            // The packet and help buttons open their screens with uid without checking login,
            // unlike the avatar and chat actions.
            pop_rp_btn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    Intent intent = new Intent(MyAlertActivity.this, RPDouActivity.class);
                    intent.putExtra("uid", uid);
                    startActivity(intent);
                }
            });

            pop_help_btn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    //进入发布任务页面
                    Intent intent=new Intent(MyAlertActivity.this, TaskReleaseActivity.class);
                    // "source" set to "person" passes along where the task screen was opened from,
                    // together with the target user's uid.
                    intent.putExtra("source", "person");
                    intent.putExtra("uid", uid);
                    startActivity(intent);
                }
            });
            pop_chat_btn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    //判断是否登录
                    if (sharedPreferences.getString("is_login","").equals("logined")) {
                        //私聊
                        try {
                            // Opens a RongIM private chat with uid as the target and nickname as
                            // its title; if no activity can handle the chat, the exception is only
                            // logged.
                            RongIM.getInstance().startPrivateChat(MyAlertActivity.this, uid, nickname);
                        } catch (ActivityNotFoundException e) {
                            e.printStackTrace();
                        }
                    } else {
                        toLogin();
                    }
                }
            });
            //窗口关闭时结束页面
            alertDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialogInterface) {
                    MyAlertActivity.this.finish();
                }
            });

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /** 跳转到登录界面 */
    private void toLogin(){
        // Used by every login check in this class. The activity is not finished, so the user
        // returns to the open dialog after logging in.
        Intent intent=new Intent(MyAlertActivity.this,LoginActivity.class);
        //添加来源
        intent.putExtra("source","");
        startActivity(intent);
    }

    @Override
    protected void onDestroy() {
        // Adds nothing beyond the base class's destroy handling.
        super.onDestroy();
    }
}
