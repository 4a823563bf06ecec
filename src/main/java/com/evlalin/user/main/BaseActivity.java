/*
 * Abstract base for the app's screens. onCreate records the activity with the application,
 * registers it on EventBus, makes sure three certify singletons exist, and then calls the subclass
 * hooks initView, processLogic and setListener in that order before reading the screen metrics.
 * Push and long-connection events arrive on the main thread. They open a red-packet or encounter
 * dialog, or they log the user out and show an offline notice. The red-packet dialog's views and
 * its spin animation are kept in fields so that the grab request's callback in chaiDouRP can
 * switch panels and stop the animation. onDestroy reverses both registrations.
 */
package com.evlalin.user.main;

import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.annotation.IdRes;
import android.support.v4.app.FragmentActivity;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.animation.Animation;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evlalin.user.R;
import com.evlalin.user.event.Event;
import com.evlalin.user.login.LoginActivity;
import com.evlalin.user.login.StartingActivity;
import com.evlalin.user.nearby.person.PersonInfoActivity;
import com.evlalin.user.nearby.redpacket.RPDouActivity;
import com.evlalin.user.nearby.task.TaskReleaseActivity;
import com.evlalin.user.okhttp.ApiServer;
import com.evlalin.user.okhttp.BaseResponse;
import com.evlalin.user.okhttp.RetrofitManager;
import com.evlalin.user.personal.certify.CollectInfoInstance;
import com.evlalin.user.personal.certify.SaveTestPhotoInstance;
import com.evlalin.user.personal.certify.SharedPrefCfgInstance;
import com.evlalin.user.util.RotateY3DAdmin;
import com.evlalin.user.util.ToastUtil;
import com.evlalin.user.util.dialog.Dialog;
import com.evlalin.user.util.dialog.iDialogConfirmListener;
import com.evlalin.user.util.progress.Progress;
import com.evlalin.user.util.view.RoundImageView;
import com.bumptech.glide.Glide;
import com.google.gson.internal.LinkedTreeMap;

import io.rong.imkit.RongIM;

import java.util.HashMap;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONException;
import org.json.JSONObject;

import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public abstract class BaseActivity extends FragmentActivity implements View.OnClickListener{
    /**
     * The three metric fields are filled only at the end of onCreate, after the three hooks have
     * run, so a subclass reading them inside initView, processLogic or setListener sees 0.
     */
    protected int mScreenWidth;
    protected int mScreenHeight;
    protected float mDensity;

    /**
     * Read when the instance is constructed, so MyContext must already hold its preferences before
     * any activity is created. Login state, user id and token are all read from here at the moment
     * they are used.
     */
    private SharedPreferences sharedPreferences = MyContext.getInstance().getSharedPreferences();

    /**
     * Shared between showRedPacket and the chaiDouRP callback. Each new red-packet dialog
     * overwrites these references, so a grab response updates the views of the most recently shown
     * dialog.
     */
    LinearLayout pop_rp_grab, pop_rp_open, pop_grab_success, pop_grab_fail;
    TextView pop_grab_money;
    /**
     * Created anew on each tap of the open button and cancelled from the grab callback. It stays
     * unset until the first tap.
     */
    RotateY3DAdmin rotateY3DAdmin;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Paired with removeActivity in onDestroy, so the application's activity list holds only
        // live screens.
        MyApplication.getInstance().addActivity(this);
        // Registration must come before any Subscribe handler can fire. It is undone in onDestroy
        // so the bus stops delivering to a finished activity.
        EventBus.getDefault().register(this);

        // Each singleton is created with this activity only when none exists yet. Later activities
        // reuse the first one built.
        if (SharedPrefCfgInstance.getInstance() == null) SharedPrefCfgInstance.getInstance(this);
        if (CollectInfoInstance.getInstance() == null) CollectInfoInstance.getInstance(this);
        if (SaveTestPhotoInstance.getInstance() == null) SaveTestPhotoInstance.getInstance(this);

        // Subclasses build views first, then run their logic, then attach listeners, so listeners
        // may assume their views already exist.
        initView(savedInstanceState);
        processLogic(savedInstanceState);
        setListener();

        DisplayMetrics metric = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metric);
        mScreenWidth = metric.widthPixels;
        mScreenHeight = metric.heightPixels;
        mDensity = metric.density;
    }

    /**
     * Empty default for the OnClickListener contract. Subclasses that pass this activity as a
     * listener override it to handle their own view ids.
     */
    @Override
    public void onClick(View v) {

    }

    /**
     * Called second in onCreate, after initView and before setListener.
     */
    protected abstract void processLogic(Bundle savedInstanceState);

    /**
     * Called last of the three hooks, once views exist and processLogic has run.
     */
    protected abstract void setListener();

    /**
     * Called first of the three hooks, so layout setup belongs here.
     */
    protected abstract void initView(Bundle savedInstanceState);

    /**
     * Unchecked cast inferred from the assignment target. Asking for the wrong view type throws
     * ClassCastException where the result is assigned, not here.
     */
    protected <VT extends View> VT getViewById(@IdRes int id) {
        return (VT) findViewById(id);
    }

    protected void showToast(String text) {
        ToastUtil.show(text);
    }

    protected void showProcessDialog() {
        Progress.showProcessDialog(this);
    }

    protected void dismissProcessDialog() {
        Progress.dismissProcessDialog();
    }

    //接收个推推送的message
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onGetuiMessageEvent(Event.GetuiMessageEvent getuiMessageEvent) {

        // Any missing key among content, type or status throws JSONException. The stack trace is
        // printed and no dialog appears.
        try {
            if (getuiMessageEvent.isSuccess()) {
                final JSONObject data = new JSONObject(getuiMessageEvent.getMessage());
                String content = data.getString("content");
                String type = data.getString("type");
                String status = data.getString("status");
                //收到红包
                if (type.equals("2") && status.equals("6")) {
                    Dialog.showDialog(BaseActivity.this, content, null, new iDialogConfirmListener() {
                        @Override
                        public void onClick() {
                            try {
                                // The id and user keys are read only after the user confirms, so a
                                // message lacking them fails silently at that point rather than on
                                // arrival.
                                showRedPacket(data.getString("id"), data.getJSONObject("user"));
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    });
                }
                //获取相遇信息
                if (type.equals("4")) {
                    Dialog.showDialog(BaseActivity.this, content, null, new iDialogConfirmListener() {
                        @Override
                        public void onClick() {
                            try {
                                showEncounter(data.getJSONObject("user"));
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    });
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    //接收融云长连接监听
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onRongMessageEvent(Event.RongMessageEvent rongMessageEvent) {
        try {
            if (rongMessageEvent.isSuccess()) {
                // Only the content key is needed here. Any text containing the forced-exit marker
                // triggers a logout, whatever else the message holds.
                JSONObject data = new JSONObject(rongMessageEvent.getMessage());
                String content = data.getString("content");
                if (content.contains("强制退出")) {
                    forceQuit(content);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    private void forceQuit(String content) {
        // cidQuit reads user_id and user_token from preferences, so it runs before they are cleared.
        cidQuit();
        // Each key gets its own edit and synchronous commit, so the three writes reach storage one
        // at a time on the calling thread.
        sharedPreferences.edit().putString("is_login", "no_login").commit();
        sharedPreferences.edit().putString("user_id", "").commit();
        sharedPreferences.edit().putString("user_token", "").commit();

        String message;
        final boolean again;
        // A content containing the blacklist marker gives a notice with no re-login option. Any
        // other forced exit is treated as a login on another device and offers re-login.
        if (content.contains("被拉黑")) {
            message = "您的账号被拉黑，已强制退出";
            again = false;
        } else {
            message = "您的账号在另一台手机登陆。如非本人操作，则密码可能已泄露，建议修改密码";
            again = true;
        }
        AlertDialog alertDialog;
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("下线通知");
        builder.setMessage(message);
        // Not cancelable, so back or an outside tap cannot dismiss it and the user must pick a
        // button.
        builder.setCancelable(false);
        builder.setPositiveButton("退出", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                MyApplication.getInstance().exit();
                dialog.dismiss();
            }
        });
        if (again) {
            builder.setNegativeButton("重新登陆", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // The starting screen is launched before the application exit runs, so the
                    // user lands back at app start instead of the app simply closing.
                    Intent intent = new Intent(BaseActivity.this, StartingActivity.class);
                    startActivity(intent);
                    MyApplication.getInstance().exit();
                    dialog.dismiss();
                }
            });
        } else {
            // An empty label leaves AlertDialog's negative button hidden, so a blacklisted user
            // sees only the exit button.
            builder.setNegativeButton("", null);
        }
        alertDialog = builder.create();
        alertDialog.show();
    }

    private void cidQuit() {
        Map<String, String> mp = new HashMap<>();
        // Missing preferences fall back to empty strings, so the request is still sent with blank
        // credentials.
        mp.put("u_id", sharedPreferences.getString("user_id", ""));
        mp.put("token", sharedPreferences.getString("user_token", ""));
        RetrofitManager.getInstance().createReq(ApiServer.class)
                .cidQuit(mp)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe(new Subscriber<BaseResponse>() {
                    @Override
                    public void onCompleted() {
                    }

                    @Override
                    public void onError(Throwable e) {
                    }

                    @Override
                    public void onNext(BaseResponse response) {
                    }
                });
    }

    private void showRedPacket(final String mid, final JSONObject user) {
        try {
            AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.Theme_Transparent);
            View dialogView = Dialog.getView(BaseActivity.this, R.layout.pop_rp_grab);
            // The grab panel starts visible and the open panel hidden. chaiDouRP swaps them once
            // the server answers.
            pop_rp_grab = (LinearLayout) dialogView.findViewById(R.id.pop_rp_grab);
            pop_rp_grab.setVisibility(View.VISIBLE);
            RoundImageView pop_headimg1 = (RoundImageView) dialogView.findViewById(R.id.pop_headimg1);
            TextView pop_nickname = (TextView) dialogView.findViewById(R.id.pop_nickname);
            final ImageView pop_chai = (ImageView) dialogView.findViewById(R.id.pop_chai);
            pop_rp_open = (LinearLayout) dialogView.findViewById(R.id.pop_rp_open);
            pop_rp_open.setVisibility(View.GONE);
            RoundImageView pop_headimg2 = (RoundImageView) dialogView.findViewById(R.id.pop_headimg2);
            pop_grab_success = (LinearLayout) dialogView.findViewById(R.id.pop_grab_success);
            pop_grab_money = (TextView) dialogView.findViewById(R.id.pop_grab_money);
            pop_grab_fail = (LinearLayout) dialogView.findViewById(R.id.pop_grab_fail);
            ImageView pop_rp_cancel = (ImageView) dialogView.findViewById(R.id.pop_rp_cancel);
            builder.setView(dialogView);
            // Final so the cancel button's listener can dismiss this specific dialog.
            final AlertDialog alertDialog = builder.create();
            alertDialog.show();

            // The dialog is shown before the images load. Both head views get the same sender
            // image, one on each panel, so it stays visible after the panels swap.
            Glide.with(BaseActivity.this)
                    .load(user.getString("u_headimg"))
                    .crossFade()
                    .into(pop_headimg1);
            // A missing u_headimg or u_name key throws here, after the dialog is already on
            // screen, and the listeners below are then never attached.
            pop_nickname.setText(user.getString("u_name"));
            Glide.with(BaseActivity.this)
                    .load(user.getString("u_headimg"))
                    .crossFade()
                    .into(pop_headimg2);

            pop_headimg1.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Viewing the sender's profile requires the stored login flag to equal
                    // logined. Otherwise the login screen opens instead.
                    if (sharedPreferences.getString("is_login", "").equals("logined")) {
                        try {
                            Intent intent = new Intent(BaseActivity.this, PersonInfoActivity.class);
                            intent.putExtra("id", user.getString("u_id"));
                            startActivity(intent);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    } else {
                        toLogin();
                    }
                }
            });
            pop_headimg2.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (sharedPreferences.getString("is_login", "").equals("logined")) {
                        try {
                            Intent intent = new Intent(BaseActivity.this, PersonInfoActivity.class);
                            intent.putExtra("id", user.getString("u_id"));
                            startActivity(intent);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    } else {
                        toLogin();
                    }
                }
            });
            pop_chai.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (sharedPreferences.getString("is_login", "").equals("logined")) {
                        // The pivot is measured at tap time, after layout. For example, a 120 by
                        // 80 pixel button spins about (60, 40).
                        float centerX = pop_chai.getWidth() / 2.0f;
                        float centerY = pop_chai.getHeight() / 2.0f;
                        rotateY3DAdmin = new RotateY3DAdmin(centerX, centerY);
                        rotateY3DAdmin.setDuration(1000);
                        // Repeats until cancelled, so the button keeps spinning until the grab
                        // callback cancels it or the result panel replaces it.
                        rotateY3DAdmin.setRepeatCount(Animation.INFINITE);
                        pop_chai.startAnimation(rotateY3DAdmin);
                        // Every tap starts a new animation and sends a new grab request. Nothing
                        // blocks repeated taps while a request is pending.
                        chaiDouRP(mid);
                    } else {
                        toLogin();
                    }
                }
            });
            pop_rp_cancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (alertDialog != null) {
                        alertDialog.dismiss();
                    }
                }
            });
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private void chaiDouRP(String mid) {
        Map<String, String> map = new HashMap<>();
        map.put("u_id", sharedPreferences.getString("user_id", ""));
        map.put("token", sharedPreferences.getString("user_token", ""));
        // The red-packet id from the push message identifies which packet to grab.
        map.put("mo_id", mid);
        RetrofitManager.getInstance().createReq(ApiServer.class)
                .rpDouGrab(map)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe(new Subscriber<BaseResponse>() {
                    @Override
                    public void onCompleted() {
                    }

                    @Override
                    public void onError(Throwable e) {
                        // A network or parse failure only stops the spin. The dialog stays on the
                        // grab panel so the user can tap again or cancel.
                        rotateY3DAdmin.cancel();
                    }

                    @Override
                    public void onNext(BaseResponse response) {
                        // On success the data is a map, and its money entry is shown on the
                        // success panel of the opened view.
                        if (response.getStatus().equals("success")) {
                            pop_rp_grab.setVisibility(View.GONE);
                            pop_rp_open.setVisibility(View.VISIBLE);
                            pop_grab_success.setVisibility(View.VISIBLE);
                            pop_grab_fail.setVisibility(View.GONE);
                            LinkedTreeMap<Object, Object> responseMap = (LinkedTreeMap) response.getData();
                            // Concatenating with an empty string renders whatever object the map
                            // holds, so a missing money key would display the text null.
                            pop_grab_money.setText("" + responseMap.get("money"));
                        } else {
                            // On failure the data is cast to a String holding a result code. The
                            // branches below pick a toast or a panel from it.
                            String data = (String) response.getData();
                            // Codes 403 and 40006 both give the generic failure toast and stop the
                            // spin, leaving the grab panel open.
                            if (data.equals("403")||data.equals("40006")) {
                                ToastUtil.show("领取失败");
                                rotateY3DAdmin.cancel();
                            }
                            if (data.equals("404")){
                                ToastUtil.show("不能抢自己的红包哦～");
                                rotateY3DAdmin.cancel();
                            }
                            if (data.equals("405")) {
                                ToastUtil.show("已经抢过该红包了");
                                rotateY3DAdmin.cancel();
                            }
                            // Code 406 does not cancel the animation. It switches to the fail
                            // panel, which hides the spinning button along with the grab panel.
                            if (data.equals("406")) {
                                pop_rp_grab.setVisibility(View.GONE);
                                pop_rp_open.setVisibility(View.VISIBLE);
                                pop_grab_success.setVisibility(View.GONE);
                                pop_grab_fail.setVisibility(View.VISIBLE);
                            }
                        }
                    }
                });

    }

    private void showEncounter(JSONObject user) {
        try {
            AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.Theme_Transparent);
            View dialogView = Dialog.getView(BaseActivity.this, R.layout.pop_encounter);
            FrameLayout pop_cancel = (FrameLayout) dialogView.findViewById(R.id.pop_cancel);
            RoundImageView pop_headimg = (RoundImageView) dialogView.findViewById(R.id.pop_headimg);
            TextView pop_nickname = (TextView) dialogView.findViewById(R.id.pop_nickname);
            LinearLayout pop_sex_layout = (LinearLayout) dialogView.findViewById(R.id.pop_sex_layout);
            ImageView pop_sex_symbol = (ImageView) dialogView.findViewById(R.id.pop_sex_symbol);
            TextView pop_age = (TextView) dialogView.findViewById(R.id.pop_age);
            TextView pop_grade = (TextView) dialogView.findViewById(R.id.pop_grade);
            Button pop_rp_btn = (Button) dialogView.findViewById(R.id.pop_rp_btn);
            Button pop_help_btn = (Button) dialogView.findViewById(R.id.pop_help_btn);
            Button pop_chat_btn = (Button) dialogView.findViewById(R.id.pop_chat_btn);

            builder.setView(dialogView);
            final AlertDialog alertDialog = builder.create();
            alertDialog.show();

            // uid and nickname are copied into finals so the click listeners below can use them
            // after this method returns.
            final String uid = user.getString("u_id");
            final String nickname = user.getString("u_name");
            Glide.with(BaseActivity.this)
                    .load(user.getString("u_headimg"))
                    .into(pop_headimg);
            pop_nickname.setText(nickname);
            // A sex value of 2 selects the female badge. Any other value, including an unexpected
            // one, falls back to the male badge.
            if (user.getString("u_sex").equals("2")) {
                pop_sex_layout.setBackgroundResource(R.drawable.bg_sex_female);
                pop_sex_symbol.setImageResource(R.drawable.sex_female_white);
            } else {
                pop_sex_layout.setBackgroundResource(R.drawable.bg_sex_male);
                pop_sex_symbol.setImageResource(R.drawable.sex_male_white);
            }
            // The u_birth and u_score strings are shown as received, with no conversion.
            pop_age.setText(user.getString("u_birth"));
            pop_grade.setText(user.getString("u_score"));

            pop_cancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (alertDialog != null) {
                        alertDialog.dismiss();
                    }
                }
            });
            pop_headimg.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (sharedPreferences.getString("is_login", "").equals("logined")) {
                        Intent intent = new Intent(BaseActivity.this, PersonInfoActivity.class);
                        intent.putExtra("id", uid);
                        startActivity(intent);
                    } else {
                        toLogin();
                    }
                }
            });
            // Unlike the profile and chat buttons, this button and the help button open their
            // screens without checking the login flag.
            pop_rp_btn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(BaseActivity.this, RPDouActivity.class);
                    intent.putExtra("uid", uid);
                    startActivity(intent);
                }
            });
            pop_help_btn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(BaseActivity.this, TaskReleaseActivity.class);
                    // The source extra tells the task screen it was opened from a person, and uid
                    // names that person.
                    intent.putExtra("source", "person");
                    intent.putExtra("uid", uid);
                    startActivity(intent);
                }
            });
            pop_chat_btn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (sharedPreferences.getString("is_login", "").equals("logined")) {
                        try {
                            // A missing chat activity is caught and logged, so the dialog stays
                            // open and the app keeps running.
                            RongIM.getInstance().startPrivateChat(BaseActivity.this, uid, nickname);
                        } catch (ActivityNotFoundException e) {
                            e.printStackTrace();
                        }
                    } else {
                        toLogin();
                    }
                }
            });
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Shared by every login-gated tap. It passes an empty source extra to the login screen.
     */
    private void toLogin() {
        Intent intent = new Intent(BaseActivity.this, LoginActivity.class);
        intent.putExtra("source", "");
        startActivity(intent);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Mirrors onCreate so the application list and the event bus drop this activity once it is
        // destroyed.
        MyApplication.getInstance().removeActivity(this);
        EventBus.getDefault().unregister(this);
    }
}
