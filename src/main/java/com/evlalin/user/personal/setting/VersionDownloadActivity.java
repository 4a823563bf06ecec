/*
 * Downloads an update APK from the path passed in the launching intent, then hands it to the
 * system installer. On Android 8 and later, if installing from unknown sources is not allowed, it
 * first opens that settings page; onActivityResult retries the download once permission is granted
 * and closes the screen otherwise. Download callbacks drive the progress bar and its "n/100"
 * label. The finished file is installed only if its package name and signatures match this app's;
 * otherwise, or if the download fails, the screen closes. The first Back press is swallowed so the
 * download is not abandoned that way.
 */
package com.evlalin.user.personal.setting;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.util.Log;
import android.view.KeyEvent;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.evlalin.user.R;
import com.evlalin.user.main.BaseActivity;
import com.maning.updatelibrary.InstallUtils;

import java.util.Arrays;

public class VersionDownloadActivity extends BaseActivity {

    /**
     * Intent extra key that SettingActivity uses to pass the download path.
     */
    public static final String KEY_APK_URL = "url";
    public static final String APK_NAME = "示例应用";
    private ProgressBar version_progressBar;
    private TextView version_download;
    /**
     * The launching intent, captured in initView; processLogic does nothing when it is null.
     */
    private Intent paramInt;
    private static final String TAG = "InstallUtils";

    @Override
    protected void initView(Bundle savedInstanceState) {
        setContentView(R.layout.activity_version_download);

        paramInt = getIntent();

        version_progressBar = (ProgressBar) findViewById(R.id.version_progressBar);
        version_download = (TextView) findViewById(R.id.version_download);
    }

    @Override
    protected void processLogic(Bundle savedInstanceState) {
        if (paramInt != null) {
            // canRequestPackageInstalls exists only from API 26, hence the version guard.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                //先获取是否有安装未知来源应用的权限
                boolean haveInstallPermission = getPackageManager().canRequestPackageInstalls();
                if (!haveInstallPermission) {//没有权限
                    // 跳转设置页让用户手动打开
                    Uri packageURI = Uri.parse("package:" + getPackageName());
                    Intent intent = new Intent(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES, packageURI);
                    // Returning here leaves the download to onActivityResult, which calls
                    // processLogic again when the user returns from settings.
                    startActivityForResult(intent, 1000);
                    return;
                }
            }
            String apkUrl = "http://tool.example" + paramInt.getStringExtra(KEY_APK_URL);
            //下载安装
            InstallUtils.with(this)
                    //必须-下载地址
                    .setApkUrl(apkUrl)
                    //非必须-下载回调
                    .setCallBack(new InstallUtils.DownloadCallBack() {
                        @Override
                        public void onStart() {
                            version_progressBar.setProgress(0);
                            version_download.setText("0/100");
                        }

                        @Override
                        public void onComplete(String path) {
                            // A file whose package or signatures do not match is never installed;
                            // the screen just closes.
                            if (!isSignedLikeThisApp(path)) {
                                Log.e("TAG", "InstallUtils---onFail: package or signature mismatch");
                                finish();
                                return;
                            }
                            InstallUtils.installAPK(VersionDownloadActivity.this, path, new InstallUtils.InstallCallBack() {
                                @Override
                                public void onSuccess() {
                                    showToast("正在安装程序");
                                }

                                @Override
                                public void onFail(Exception e) {
                                    Log.e("TAG", "InstallUtils---onFail:" + e.getMessage());
                                    showToast("安装失败");
                                }
                            });
                            // Progress is forced to 100 and the screen closes right after the
                            // hand-off, without waiting for the installer's callbacks.
                            version_progressBar.setProgress(100);
                            version_download.setText("100/100");
                            finish();
                        }

                        @Override
                        public void onLoading(long total, long current) {
                            // The product is computed in long before the int cast, so large byte
                            // counts do not overflow; for example, 512 of 2048 bytes gives 25.
                            version_progressBar.setProgress((int) (current * 100 / total));
                            version_download.setText((int) (current * 100 / total) + "/100");
                        }

                        @Override
                        public void onFail(Exception e) {
                            Log.e("TAG", "InstallUtils---onFail:" + e.getMessage());
                            showToast("下载失败");
                            finish();
                        }

                        @Override
                        public void cancle() {
                        }
                    })
                    //开始下载
                    .startDownload();
        }
    }

    @Override
    protected void setListener() {

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 1000 matches the settings launch above. processLogic ignores its Bundle, so
        // passing null is enough to resume.
        if (requestCode == 1000 && Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            if (getPackageManager().canRequestPackageInstalls()) {
                processLogic(null);
            } else {
                finish();
            }
        }
    }

    /**
     * Reads the downloaded archive's package info with signatures and requires the same package
     * name as this app, a non-empty signature array, and an element-by-element, order-sensitive
     * match with the installed app's signatures. Any exception counts as a mismatch.
     */
    private boolean isSignedLikeThisApp(String path) {
        try {
            PackageManager pm = getPackageManager();
            PackageInfo archive = pm.getPackageArchiveInfo(path, PackageManager.GET_SIGNATURES);
            if (archive == null || !getPackageName().equals(archive.packageName)) {
                return false;
            }
            PackageInfo installed = pm.getPackageInfo(getPackageName(), PackageManager.GET_SIGNATURES);
            return archive.signatures != null && archive.signatures.length > 0
                    && installed.signatures != null
                    && Arrays.equals(archive.signatures, installed.signatures);
        } catch (Exception e) {
            return false;
        }
    }

    //点击返回键不可退出app
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only the initial press is consumed; repeats from holding the key down (repeat count
        // above 0) go to the default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0)
            return true;
        else
            return super.onKeyDown(keyCode, event);
    }
}
