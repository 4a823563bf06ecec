/*
 * Collects up to five evidence pictures and submits the report as a multipart form. The reported
 * user id, category label and reason arrive as extras from ReportTypeActivity. Pictures come back
 * from the multi-image selector in onActivityResult, which rebuilds the grid tiles and a parallel
 * upload list and swaps oversized pictures for compressed copies. mSelectPath, mUploadImgPath and
 * the picture tiles of mAlbumList share indices, and mAlbumList may end with one extra add tile.
 * Compressed copies, listed in mSmallImgPath, are deleted on a confirmed exit or on a successful
 * response.
 */
package com.evlalin.user.nearby.report;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.LinearLayout;

import com.evlalin.user.R;
import com.evlalin.user.discover.release.DiaryAlbumAdapter;
import com.evlalin.user.discover.release.ItemAlbum;
import com.evlalin.user.main.BaseActivity;
import com.evlalin.user.main.MyContext;
import com.evlalin.user.okhttp.ApiServer;
import com.evlalin.user.okhttp.BaseResponse;
import com.evlalin.user.okhttp.RetrofitManager;
import com.evlalin.user.personal.certify.SaveTestPhotoInstance;
import com.evlalin.user.util.cropimg.FileSizeUtil;
import com.evlalin.user.util.cropimg.FileUtils;
import com.evlalin.user.util.dialog.Dialog;
import com.evlalin.user.util.dialog.iDialogConfirmListener;
import com.evlalin.user.util.imgbrowser.ImageBrowserActivity;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import me.nereo.multi_image_selector.MultiImageSelector;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * 举报证据
 */

public class ReportProofActivity extends BaseActivity{

    /**
     * Extra keys read by report(); they differ from ReportActivity's keys, so senders must use
     * these constants.
     */
    public static final String KEY_USER_ID = "uid";
    public static final String KEY_REPORT_TYPE = "type";
    public static final String KEY_REPORT_REASON = "reason";

    /**
     * UI
     */
    private LinearLayout report_back;                                   // 返回
    private GridView report_grid_view;                                  // 证明图片
    private Button report_btn;                                          // 举报按钮

    /**
     * data
     */
    private Intent reportIntent;
    private static final int REQUEST_IMAGE = 2;                         // 请求状态码
    private List<ItemAlbum> mAlbumList = new ArrayList<>();             // 相册数据
    private DiaryAlbumAdapter mAlbumAdapter;                            // 相册适配器
    /**
     * Replaced wholesale by the picker's result. It is also handed back to the picker as the
     * origin list and to the image browser for preview.
     */
    private ArrayList<String> mSelectPath = new ArrayList<>();          // path，用于显示在GridView上
    /**
     * Same order and length as mSelectPath; entry i is either the original file or its compressed
     * copy.
     */
    private ArrayList<String> mUploadImgPath = new ArrayList<>();       // 用于上传的图片
    /**
     * Only compressed copies are added here, never originals, so that deleting these files leaves
     * the user's pictures untouched.
     */
    private ArrayList<String> mSmallImgPath = new ArrayList<>();        // 压缩后的图片
    private SharedPreferences sharedPreferences = MyContext.getInstance().getSharedPreferences();

    @Override
    protected void initView(Bundle savedInstanceState) {
        setContentView(R.layout.activity_report_proof);
        reportIntent = getIntent();

        report_back = (LinearLayout) findViewById(R.id.report_back);
        report_grid_view = (GridView) findViewById(R.id.report_grid_view);
        mAlbumAdapter = new DiaryAlbumAdapter(this, mAlbumList);
        report_grid_view.setAdapter(mAlbumAdapter);
        report_btn = (Button) findViewById(R.id.report_btn);

    }

    @Override
    protected void processLogic(Bundle savedInstanceState) {
        // Seeds the grid with a single add tile, so a fresh screen shows only the entry that opens
        // the picker.
        if(mAlbumList.size() < 5){
            mAlbumList.add(new ItemAlbum("", "", true, false, "1"));
        }
        mAlbumAdapter.notifyDataSetChanged();
    }

    @Override
    protected void setListener() {
        // 返回
        report_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finishActivity();
            }
        });

        // 证明图片
        report_grid_view.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (mAlbumList.get(position).isAdd()) {
                    pickImage();
                } else {
                    // 图片预览
                    Intent intent = new Intent(ReportProofActivity.this, ImageBrowserActivity.class);
                    intent.putExtra("position", position);
                    // Preview positions line up with mSelectPath because the picture tiles come
                    // first in mAlbumList, in the same order.
                    intent.putExtra("albums", mSelectPath);
                    intent.putExtra("source", "local");
                    startActivity(intent);
                    overridePendingTransition(R.anim.zoom_enter, 0);
                }
            }
        });

        // 图片长按
        report_grid_view.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                // A long press only marks a picture tile for deletion and ignores the add tile.
                // Returning true consumes the event, so no item click follows.
                if (!mAlbumList.get(position).isAdd()) {
                    if(!mAlbumList.get(position).isDelete())
                        mAlbumList.get(position).setDelete(true);
                    mAlbumAdapter.notifyDataSetChanged();
                }
                return true;
            }
        });

        // 删除图片
        mAlbumAdapter.setOnDeleteListener(new DiaryAlbumAdapter.onDeleteListener() {
            @Override
            public void onDelete(View v, int position) {
                // Deletion only proceeds on a tile already marked by a long press. The three lists
                // are removed at the same index to stay aligned; for example, deleting tile 1 of
                // [a,b,c,add] leaves [a,c,add].
                if(mAlbumList.get(position).isDelete()){
                    mSelectPath.remove(position);
                    mUploadImgPath.remove(position);
                    mAlbumList.remove(position);
                    // Restores the add tile when the list has dropped below five and its last tile
                    // is a picture. For example, deleting one of five pictures leaves four and
                    // appends the add tile.
                    if (mAlbumList.size() < 5 && !mAlbumList.get(mAlbumList.size()-1).isAdd()) {
                        mAlbumList.add(new ItemAlbum("", "", true, false, "1"));
                    }
                    report_grid_view.invalidate();
                    mAlbumAdapter.notifyDataSetChanged();
                }
            }
        });

        // 举报
        report_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(reportIntent != null){
                    // At least one picture is required before sending. report() only builds and
                    // subscribes the request; the response arrives later on the callbacks, which
                    // dismiss the dialog shown here.
                    if(mSelectPath.size() < 1){
                        showToast("请上传图片");
                    }
                    else {
                        report();
                        showProcessDialog();
                    }
                }
            }
        });

    }

    /**
     * 向服务器发送举报数据
     */
    private void report(){

        // Builds a form body, then hands only its parts list to ApiServer.report.
        MultipartBody.Builder builder = new MultipartBody.Builder().setType(MultipartBody.FORM);
        builder.addFormDataPart("u_rid", sharedPreferences.getString("user_id", ""));       // 举报方ID
        builder.addFormDataPart("token", sharedPreferences.getString("user_token", ""));    // Token
        builder.addFormDataPart("u_bid", reportIntent.getStringExtra(KEY_USER_ID));         // 被举报方ID
        builder.addFormDataPart("r_type", reportIntent.getStringExtra(KEY_REPORT_TYPE));    // 举报类型
        builder.addFormDataPart("r_content", reportIntent.getStringExtra(KEY_REPORT_REASON));// 举报理由
        // Picture count; mSelectPath and mUploadImgPath have equal length, so it matches the
        // number of pic parts added below.
        builder.addFormDataPart("number", mSelectPath.size() + "");                         // 证据图片数量
        // 证据图片
        for(int i = 0;i < mUploadImgPath.size();i ++){
            File file = new File(mUploadImgPath.get(i));
            RequestBody photoRequestBody = RequestBody.create(MediaType.parse("image/png"), file);
            // Part names are one-based, so three pictures give pic1 to pic3. Each is sent with the
            // image/png media type whatever its real format.
            builder.addFormDataPart("pic" + (i + 1), file.getName(), photoRequestBody);
        }

        List<MultipartBody.Part> parts = builder.build().parts();

        // The request runs on an io thread and the callbacks run on the Android main thread, where
        // the toast, dialog and navigation calls are made.
        RetrofitManager.getInstance().createReq(ApiServer.class).report(parts)
                .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe(new Subscriber<BaseResponse>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        dismissProcessDialog();
                        showToast("举报失败，请重试");
                    }

                    @Override
                    public void onNext(BaseResponse entity) {
                        // Only a status of "success" opens the success screen, deletes the
                        // compressed copies and closes this screen. Any other status just hides
                        // the progress dialog and leaves the pictures in place.
                        if(entity.getStatus().equals("success")){
                            Intent toReportSuccess = new Intent(ReportProofActivity.this, ReportSuccessActivity.class);
                            startActivity(toReportSuccess);
                            for(int i = 0; i < mSmallImgPath.size(); i ++){
                                FileUtils.del(mSmallImgPath.get(i));
                            }
                            finish();
                        }
                        dismissProcessDialog();
                    }
                });
    }

    /**
     * 打开相册
     */
    private void pickImage() {
        // Lets the picker offer the camera and up to five pictures, matching the grid's five-tile
        // limit. mSelectPath is passed as the origin list, and the result later replaces it rather
        // than adding to it.
        boolean showCamera = true;
        int maxNum = 5;
        MultiImageSelector selector = MultiImageSelector.create(this);
        selector.showCamera(showCamera);
        selector.count(maxNum);
        selector.multi();
        selector.origin(mSelectPath);
        selector.start(this, REQUEST_IMAGE);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The first back press goes through the exit confirmation instead of closing at once.
        // Repeat events from a held key fall through to the default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0)// 按了BACK键
        {
            finishActivity();
            return true;
        } else
            return super.onKeyDown(keyCode, event);
    }

    private void finishActivity() {
        // Leaving goes through a dialog; the listener given here deletes the compressed copies and
        // then finishes.
        Dialog.showDialog(this, "确定要退出举报么？", null, new iDialogConfirmListener() {
            @Override
            public void onClick() {
                for(int i = 0; i < mSmallImgPath.size(); i ++){
                    FileUtils.del(mSmallImgPath.get(i));
                }
                finish();
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == REQUEST_IMAGE && resultCode == RESULT_OK) {
            // The picker's result replaces the previous selection, so mAlbumList and
            // mUploadImgPath are rebuilt from scratch to stay aligned with it.
            mSelectPath = data.getStringArrayListExtra("select_result");
            mAlbumList.clear();
            mUploadImgPath.clear();

            for (int i = 0; i < mSelectPath.size(); i++) {
                ItemAlbum album = new ItemAlbum();  // 发布Item
                album.setId("");
                album.setImg(mSelectPath.get(i));
                album.setIsAdd(false);
                album.setDelete(false);
                album.setSource("1");
                mAlbumList.add(album);

                // Pictures that FileSizeUtil judges too large are compressed and saved under a
                // name built from their index. For example, with three pictures where only the
                // second is too big, the uploads are original 0, report-small1.jpg and original 2.
                if(FileSizeUtil.isFileSizeOut(mSelectPath.get(i))){
                    Bitmap bm = FileUtils.getSmallBitmap(mSelectPath.get(i));
                    SaveTestPhotoInstance.getInstance().saveTestBmpFile(bm, "report-small" + i + ".jpg");
                    String smallPath = SaveTestPhotoInstance.getInstance().getDir() + "report-small" + i + ".jpg";
                    mUploadImgPath.add(smallPath);
                    mSmallImgPath.add(smallPath);
                }
                else{
                    mUploadImgPath.add(mSelectPath.get(i));
                }

            }

            // Appends the add tile only when fewer than five pictures were chosen; with five, no
            // add tile remains.
            if (mAlbumList.size() < 5) {
                mAlbumList.add(new ItemAlbum("", "", true, false, "1"));
            }

            mAlbumAdapter.notifyDataSetChanged();
        }
    }

}
