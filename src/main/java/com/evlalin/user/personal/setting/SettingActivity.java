/*
 * Shows the settings screen and handles its actions: password, certification, cache clearing,
 * notifications, help, about, blacklist, version check and logout. BaseActivity's hooks split the
 * setup: initView binds the row views, processLogic reads the app's version code and the cache
 * size, and setListener makes this activity the click handler for every row. onClick then
 * dispatches on the view id. The shared preferences object carries login and certification state:
 * onResume reads "status", and quitLogin and cidQuit read and then blank the user id and token.
 * The version code stored by processLogic is what versionCheck later sends to the server.
 */
package com.evlalin.user.personal.setting;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evlalin.user.R;
import com.evlalin.user.login.ProtocolActivity;
import com.evlalin.user.login.StartingActivity;
import com.evlalin.user.main.BaseActivity;
import com.evlalin.user.main.MyApplication;
import com.evlalin.user.main.MyContext;
import com.evlalin.user.okhttp.ApiServer;
import com.evlalin.user.okhttp.BaseResponse;
import com.evlalin.user.okhttp.RetrofitManager;
import com.evlalin.user.personal.certify.CollectInfoInstance;
import com.evlalin.user.personal.certify.IDScanActivity;
import com.evlalin.user.util.CacheDataManager;
import com.evlalin.user.util.cropimg.FileUtils;
import com.evlalin.user.util.dialog.Dialog;
import com.evlalin.user.util.dialog.iDialogConfirmListener;
import com.evlalin.user.util.facefr.DisplayUtil;
import com.google.gson.internal.LinkedTreeMap;

import io.rong.imkit.RongIM;

import java.util.HashMap;
import java.util.Map;

import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * 个人中心 -- 设置界面
 */
public class SettingActivity extends BaseActivity {

    /**
     * Each row field below is looked up once in initView, and every clickable row is routed to
     * onClick through setListener.
     */
    private LinearLayout setting_back;

    // 密码管理布局
    private FrameLayout setting_password_modify;
    // 认证管理布局
    private FrameLayout setting_certify_layout;
    // 认证状态
    private TextView setting_certify_status;

    // 清除缓存
    private FrameLayout setting_clear_cache;
    /**
     * Shows the cache size from CacheDataManager, or a placeholder while clearing runs.
     */
    private TextView setting_cache;

    // 消息通知
    private FrameLayout setting_notify_layout;
    // 帮助与反馈
    private FrameLayout setting_help_layout;
    // 关于我们
    private FrameLayout setting_about_layout;
    // 黑名单
    private FrameLayout setting_blacklist_layout;
    // 版本检测
    private FrameLayout setting_version_layout;

    // 退出登录
    private FrameLayout setting_exit;

    /**
     * Initialised when the activity object is constructed, so MyContext must already be set up by
     * then; onResume, quitLogin and cidQuit all share this instance.
     */
    private SharedPreferences sharedPreferences = MyContext.getInstance().getSharedPreferences();
    /**
     * Filled as a side effect of getVersionName in processLogic and stays 0 if the package lookup
     * throws; versionCheck sends it as text, so code 12 becomes "12".
     */
    private int mVersionCode;

    @Override
    protected void onResume() {
        super.onResume();

        // The check is repeated on every resume, so a "status" change made while another screen
        // was in front shows on return; a missing key yields "" and the label reads "请提交认证".
        if (sharedPreferences.getString("status", "").equals("1")) {
            setting_certify_status.setText("认证已提交");
        } else {
            setting_certify_status.setText("请提交认证");
        }

        // Clears the two front-ID values held by the shared CollectInfoInstance so that a
        // certification started from here does not carry over values from an earlier visit.
        if (CollectInfoInstance.getInstance() != null) {
            CollectInfoInstance.getInstance().setFrontId(null);
            CollectInfoInstance.getInstance().setOcrfrontId(null);
        }
    }

    /**
     * onResume uses setting_certify_status, so this binding must have run before the first resume.
     */
    @Override
    protected void initView(Bundle savedInstanceState) {
        setContentView(R.layout.activity_setting_ayl);

        setting_back = (LinearLayout) findViewById(R.id.setting_back);
        setting_password_modify = (FrameLayout) findViewById(R.id.setting_modify_password);
        setting_certify_layout = (FrameLayout) findViewById(R.id.setting_certify_layout);
        setting_certify_status = (TextView) findViewById(R.id.setting_certify_status);
        setting_clear_cache = (FrameLayout) findViewById(R.id.setting_clear_cache);
        setting_cache = (TextView) findViewById(R.id.setting_cache);
        setting_notify_layout = (FrameLayout) findViewById(R.id.setting_notify_layout);
        setting_help_layout = (FrameLayout) findViewById(R.id.setting_help_layout);
        setting_about_layout = (FrameLayout) findViewById(R.id.setting_about_layout);
        setting_blacklist_layout = (FrameLayout) findViewById(R.id.setting_blacklist_layout);
        setting_version_layout = (FrameLayout) findViewById(R.id.setting_version_layout);
        setting_exit = (FrameLayout) findViewById(R.id.setting_exit_layout);

    }

    /**
     * getVersionName is called only for its side effect on mVersionCode; its returned name is
     * discarded.
     */
    @Override
    protected void processLogic(Bundle savedInstanceState) {
        // 读取版本号，供版本检测使用
        getVersionName();

        // 获取缓存大小
        try {
            // If getTotalCacheSize throws, the label keeps whatever text the layout gave it.
            setting_cache.setText(CacheDataManager.getTotalCacheSize(this));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void setListener() {
        setting_back.setOnClickListener(this);
        setting_certify_layout.setOnClickListener(this);
        setting_password_modify.setOnClickListener(this);
        setting_clear_cache.setOnClickListener(this);
        setting_notify_layout.setOnClickListener(this);
        setting_help_layout.setOnClickListener(this);
        setting_about_layout.setOnClickListener(this);
        setting_blacklist_layout.setOnClickListener(this);
        setting_version_layout.setOnClickListener(this);
        setting_exit.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.setting_about_layout: {
                startActivity(new Intent(this, AboutUsActivity.class));
                break;
            }

            case R.id.setting_back: {
                finish();
                break;
            }

            case R.id.setting_blacklist_layout: {
                startActivity(new Intent(this, BlacklistActivity.class));
                break;
            }

            // The check compares the visible label rather than the preference, so it relies on
            // onResume having set exactly "认证已提交"; once submitted, tapping the row does nothing.
            case R.id.setting_certify_layout: {
                // 认证管理跳转
                if (!setting_certify_status.getText().toString().equals("认证已提交")) {
                    Intent intent = new Intent(this, IDScanActivity.class);
                    startActivity(intent);
                }
                break;
            }

            // Both deletions run synchronously on the main thread, and the label is not measured
            // again: after one second it is simply set to "0.00KB".
            case R.id.setting_clear_cache: {
                // 清除缓存
                CacheDataManager.clearAllCache(this);
                setting_cache.setText("清理中...");
                FileUtils.del(FileUtils.SDPATH_FILE);
                // 延迟一秒
                new Handler().postDelayed(new Runnable() {
                    public void run() {
                        setting_cache.setText("0.00KB");
                    }

                }, 1000);
                break;
            }

            // Only the confirm callback is given, and it is the sole path into quitLogin.
            case R.id.setting_exit_layout: {
                // 退出登录
                Dialog.showDialog(this, "是否退出登录", null, new iDialogConfirmListener() {
                    @Override
                    public void onClick() {
                        quitLogin();
                    }
                });
                break;
            }

            case R.id.setting_help_layout: {
                // 帮助与反馈
                Intent intent = new Intent(this, ProtocolActivity.class);
                intent.putExtra("source", "4");
                startActivity(intent);
                break;
            }

            case R.id.setting_modify_password: {
                // 密码管理跳转
                startActivity(new Intent(this, PassManageActivity.class));
                break;
            }

            case R.id.setting_notify_layout: {
                // 消息通知
                startActivity(new Intent(this, NotifyActivity.class));
                break;
            }

            // The request runs on an IO thread and its result is delivered on the main thread
            // after this handler returns, so showing the progress dialog after starting the call
            // is still in time for onNext or onError to dismiss it.
            case R.id.setting_version_layout: {
                // 版本检测
                versionCheck();
                showProcessDialog();
                break;
            }
        }
    }

    /**
     * Looks up the package info twice: once for the name that is returned, once to store the
     * numeric version code. On any exception it returns "" and leaves mVersionCode unchanged.
     */
    private String getVersionName() {
        try {
            String pkName = this.getPackageName();
            String versionName = this.getPackageManager().getPackageInfo(pkName, 0).versionName;
            mVersionCode = this.getPackageManager().getPackageInfo(pkName, 0).versionCode;
            return versionName;
        } catch (Exception e) {
            return "";
        }
    }

    private void versionCheck() {
        RetrofitManager.getInstance().createReq(ApiServer.class).versionCheck(mVersionCode + "")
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
                        // "success" is taken to mean a newer build exists; Gson delivers the data
                        // as a LinkedTreeMap whose "url" entry is passed to
                        // VersionDownloadActivity.
                        if (response.getStatus().equals("success")) {
                            LinkedTreeMap<String, String> tree = (LinkedTreeMap<String, String>) response.getData();
                            final String apkUrl = tree.get("url");
                            AlertDialog.Builder builder = new AlertDialog.Builder(SettingActivity.this);
                            builder.setTitle("版本检测");
                            builder.setMessage("发现新版本，请立即更新");
                            // Not cancelable, so the dialog closes only through one of its two
                            // buttons.
                            builder.setCancelable(false);
                            builder.setPositiveButton("立即更新", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    // 下载最新版本
                                    Intent intent = new Intent(SettingActivity.this, VersionDownloadActivity.class);
                                    // VersionDownloadActivity puts a fixed host in front of this
                                    // value, so the server's "url" is a path.
                                    intent.putExtra(VersionDownloadActivity.KEY_APK_URL, apkUrl);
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
                            final AlertDialog alertDialog = builder.create();
                            alertDialog.show();
                        } else if (((String) response.getData()).equals("402")) {
                            showToast("当前已是最新版本啦~~");
                        }

                        // Runs after either branch, so the progress dialog closes whether or not
                        // the update dialog opened.
                        dismissProcessDialog();
                    }
                });
    }

    private void quitLogin() {
        // cidQuit reads user_id and user_token from preferences, so it runs before they are cleared.
        cidQuit();
        // 退出融云IM
        RongIM.getInstance().logout();

        // 手机登录情况置为未登录
        sharedPreferences.edit().putString("is_login", "no_login").commit();

        // The id and token are set to empty strings rather than removed, so later reads get "" and
        // not a caller's default; each commit is a separate synchronous write.
        sharedPreferences.edit().putString("user_id", "").commit();

        sharedPreferences.edit().putString("user_token", "").commit();

        // The start screen is launched before exit() so that a screen remains once the others are
        // closed.
        Intent intent = new Intent(this, StartingActivity.class);
        startActivity(intent);

        //关闭所有activity
        MyApplication.getInstance().exit();
    }

    /**
     * Logout is reported to the server without waiting: every callback is empty, so quitLogin goes
     * on whatever the outcome. The id and token are copied into the map here, before quitLogin
     * blanks them.
     */
    private void cidQuit() {
        Map<String, String> mp = new HashMap<>();
        mp.put("u_id", sharedPreferences.getString("user_id", ""));
        mp.put("token", sharedPreferences.getString("user_token", ""));

        RetrofitManager.getInstance().createReq(ApiServer.class).cidQuit(mp)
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

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // The window gaining focus is the point where the root view has been laid out, so its
        // height and width are real sizes; they are stored in CollectInfoInstance for the other
        // screens that read it.
        if (hasFocus && CollectInfoInstance.getInstance() != null) {
            CollectInfoInstance.getInstance().setsHeight(DisplayUtil.getRootView(this).getHeight());
            CollectInfoInstance.getInstance().setsWidth(DisplayUtil.getRootView(this).getWidth());
        }
    }
}
