/*
 * Runs the ID-card capture screen. It opens the back camera and starts IdAutoCheckInstance, whose
 * worker thread scores preview frames, then reacts to the messages that instance posts to
 * mHandler. An automatic run ends with ID_AUTO_CHECK_FINISHED: the sharpest collected frame is
 * stored in CollectInfoInstance and the next screen opens two seconds later. A button press plays
 * the shutter sound and ends with ID_TAKE_PHOTO_FINISHED, which stores the last full-size frame
 * instead. onPause releases the instance and camera; onResume either shows an already stored ID
 * image or runs init again.
 */
package com.evlalin.user.personal.certify;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Bitmap;
import android.hardware.Camera;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.evlalin.user.R;
import com.evlalin.user.main.BaseActivity;
import com.evlalin.user.util.facefr.BmpUtil;
import com.evlalin.user.util.facefr.CameraView;
import com.evlalin.user.util.facefr.DetectView;
import com.evlalin.user.util.facefr.GrayBmpUtil;
import com.evlalin.user.util.facefr.MiniBitmap;
import com.evlalin.user.util.facefr.VerticalTextView;
import com.evlalin.user.util.struct.OFRect;
import com.facefr.so.InvokeSoLib;

import java.util.List;

public class IDScanActivity extends BaseActivity implements AfterPictureCallBack {

    private static final String TAG = IDScanActivity.class.getSimpleName();
    /**
     * 返回按钮
     */
    private LinearLayout scan_back;
    /**
     * 显示 照下面的身份证
     */
    private VerticalTextView mHintTxt1;
    /**
     * 显示 照片过程中的提示
     */
    private VerticalTextView mHintTxt2;
    /**
     * 显示提示信息
     */
    private VerticalTextView mShotPhotoResult;
    /**
     * 拍照按钮
     */
    private Button mBtnTakePic;
    /**
     * 下一步 按钮
     */
    private Button mBtnNext;
    /**
     * 身份证 图片
     */
    private ImageView mDrawId;

    /**
     * 自定义相机
     */
    private CameraView mCameraView;
    /**
     * 相机绘图
     */
    private DetectView mImgMask;
    /**
     * 拍照类
     */
    private PictureBaseImpl mPicPreCallBack;
    /**
     * 是否 第一次初始化
     */
    private boolean mInit = true;

    /**
     * 线程状态 handler消息
     */
    @SuppressLint({"HandlerLeak", "NewApi"})
    Handler mHandler = new Handler() {
        // Dispatches on msg.what. The sound-completion and autofocus codes are posted by
        // IdAutoCheckInstance, and ON_TO_NEXT is posted by this handler itself.
        public void handleMessage(Message msg) {
            if (msg.what == IdAutoCheckInstance.ID_AUTO_CHECK_FINISHED) {

                // Preview stops before the frames the worker collected are read and processed.
                mCameraView.stopPreview();

                // 现在需要找到最清晰图片
                List<BitmapInfo> bmps = IdAutoCheckInstance.getInstance()
                        .getBmpList();
                // Picks the highest clarity score. Because the test is <=, a later frame wins
                // ties: scores 5, 8, 8 select index 2, and a list of all zeros selects the last
                // entry.
                int maxScore = 0;
                int index = 0;
                for (int i = 0; i < bmps.size(); i++) {
                    if (maxScore <= bmps.get(i).getScore()) {
                        maxScore = bmps.get(i).getScore();
                        index = i;
                    }
                }
                Bitmap bitmap = bmps.get(index).getBitmap();

                // Two encodings are stored: the 1000 resize becomes the OCR image, and that result
                // resized again with 640 becomes the test file and the front-ID bytes.
                bitmap = MiniBitmap.resizeBitmap(bitmap, 1000);
                CollectInfoInstance.getInstance().setOcrfrontId(BmpUtil.Bitmap2Bytes(bitmap));

                bitmap = MiniBitmap.resizeBitmap(bitmap, 640);
                SaveTestPhotoInstance.getInstance().saveTestBmpFile(bitmap,
                        "android.jpg");
                CollectInfoInstance.getInstance().setFrontId(BmpUtil.Bitmap2Bytes(bitmap));
                // Recycling happens only after both byte arrays have been encoded from the chosen
                // frame.
                recycleBmps(bmps);

                IdAutoCheckInstance.getInstance().exitThread();
                _IsNextOperationAbled(true);


                // Advances automatically after 2000 ms. Pressing the camera button or pausing
                // removes this pending message, which cancels the jump.
                mHandler.sendEmptyMessageDelayed(IdAutoCheckInstance.ON_TO_NEXT, 2000);
            }

            // Manual path. It uses the last full-size frame rather than the best-scored one, and
            // stores it even when the worker marked it unqualified; in that case the hint is only
            // shown.
            if (msg.what == IdAutoCheckInstance.ID_TAKE_PHOTO_FINISHED) {

                if (IdAutoCheckInstance.getInstance() != null) {

                    Bitmap bitmap = MiniBitmap.resizeBitmap(
                            IdAutoCheckInstance.getInstance().getLastBmpCache(), 1000);

                    CollectInfoInstance.getInstance().setOcrfrontId(BmpUtil.Bitmap2Bytes(bitmap));

                    bitmap = MiniBitmap.resizeBitmap(
                            bitmap, 640);
                    // 保存图片，用于测试
                    SaveTestPhotoInstance.getInstance().saveTestBmpFile(bitmap,
                            "android.jpg");
                    CollectInfoInstance.getInstance().setFrontId(BmpUtil.Bitmap2Bytes(bitmap));

                    if (!IdAutoCheckInstance.getInstance().isIdPicQualified()) {
                        mShotPhotoResult.setText("\u8eab\u4efd\u8bc1\u4e0d\u80fd\u8bc6\u522b");
                        mShotPhotoResult.setVisibility(View.VISIBLE);
                    }

                    IdAutoCheckInstance.getInstance().exitThread();
                }
                // Enabling Next also makes the camera button clickable again; the button lost that
                // when it was pressed.
                _IsNextOperationAbled(true);
            }
            if (msg.what == IdAutoCheckInstance.AUTO_FOCUS) {
                // AUTO_FOCUS arrives on the first in-bounds frame of each run of passing frames.
                mCameraView.autofocus();
            }
            if (msg.what == IdAutoCheckInstance.ON_TO_NEXT) {
                onNext();
            }
        }
    };


    @Override
    protected void onResume() {

        super.onResume();

        // Fails only when the layout has no camera view.
        if (!initCameraView()) {
            finish();
        }
        //界面销毁重建 显示图片
        if (null != CollectInfoInstance.getInstance()) {
            // Stored OCR bytes mean a capture already happened. The image is shown rotated by 90
            // degrees and mInit is cleared, so init is skipped and a later camera-button press
            // restarts capture.
            byte[] fromId = CollectInfoInstance.getInstance().getOcrfrontId();
            if (fromId != null) {
                mInit = false;
                Bitmap idBmp = BmpUtil.Bytes2Bitmap(fromId);
                idBmp = BmpUtil.getRotateBitmap(idBmp, 90f, true);
                mDrawId = (ImageView) findViewById(R.id.drawIdImg);
                mDrawId.setImageBitmap(idBmp);
                mDrawId.setVisibility(View.VISIBLE);
            }else{
                mInit = true;
            }
        }

        // 选择是否为新第一次处理
        if (mInit) {
            // onPause releases the instance, so on every resume without a stored image this
            // re-runs Init, restarting the worker thread and the sound.
            init();
        }
    }

    @Override
    protected void initView(Bundle savedInstanceState) {
        setContentView(R.layout.facefr_idcard_scan);
        scan_back = (LinearLayout) findViewById(R.id.scan_back);
        mHintTxt1 = (VerticalTextView) findViewById(R.id.textView1);
        mHintTxt2 = (VerticalTextView) findViewById(R.id.textView2);
        mShotPhotoResult = (VerticalTextView) findViewById(R.id.shotPhotoResult);
        // 拍照按钮
        mBtnTakePic = (Button) findViewById(R.id.camera_btn);
        // 下一步按钮
        mBtnNext = (Button) findViewById(R.id.btn_next);
    }

    @Override
    protected void processLogic(Bundle savedInstanceState) {

    }

    @Override
    protected void setListener() {
        scan_back.setOnClickListener(this);
        mBtnTakePic.setOnClickListener(this);
        mBtnNext.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.btn_next:
                onNext();
                break;
            case R.id.scan_back:
                finish();
                break;
            case R.id.camera_btn:
                // Cancels a pending auto-advance so that retaking a photo does not leave the
                // screen.
                mHandler.removeMessages(IdAutoCheckInstance.ON_TO_NEXT);

                if (mDrawId != null
                        && mDrawId.getVisibility() == View.VISIBLE) {
                    mDrawId.setVisibility(View.GONE);
                }

                if (mBtnTakePic.isClickable()) {
                    // The button stays unclickable until _IsNextOperationAbled runs, which blocks
                    // repeated presses while the shutter sound plays.
                    mBtnTakePic.setClickable(false);
                    // 先判断相机状态，是预览状态，采用动态取址
                    // 否则，重新启动相机
                    if (mCameraView.isPreviewing() &&
                            null != IdAutoCheckInstance.getInstance().getLastBmpCache()) {

                        if (null != IdAutoCheckInstance.getInstance()) {
                            IdAutoCheckInstance.getInstance().isFinish(false);
                        }
                        mCameraView.stopPreview();

                    } else {
                        // 如果不是第一启动，则重新初始化
                        if (!mInit == true) {
                            init();
                            mInit = true;
                        }
                        // Starts the preview and makes this button clickable again.
                        _IsNextOperationAbled(false);
                        // 启动时才初始化线程
                        if (mCameraView.isPreviewing()) {
                            // startThread does nothing while a worker still exists.
                            IdAutoCheckInstance.getInstance().startThread();
                        }

                        mShotPhotoResult.setVisibility(View.INVISIBLE);
                    }
                }
                break;
            default:
                break;
        }
    }

    /**
     * Called through AfterPictureCallBack. It enables Next, stores the current frame as the front
     * ID before any check, then repeats the worker's face-bounds test on that frame only to decide
     * whether to show the hint. This path does not set the OCR image.
     */
    @Override
    public void afterTakePicture() {
        // 预览完成，设置相关参数
        _IsNextOperationAbled(true);

        // 如果现在还没有图片数据，直接退出
        if (null == mPicPreCallBack ||
                null == mPicPreCallBack.getCurFrame()) {
            return;
        }
        CollectInfoInstance.getInstance().setFrontId(BmpUtil.Bitmap2Bytes(
                mPicPreCallBack.getCurFrame()));

        // 检查在人脸检测基础上的准确度
        if (null != InvokeSoLib.getInstance()) {
            // 将图片转换为灰度，获取相关参数后
            // 检查人像是否存在

            GrayBmpUtil mGray = new GrayBmpUtil();

            mGray.PutImg(mPicPreCallBack.getCurFrame());

            OFRect mOfRect = new OFRect();
            boolean bResult = false;
            int faceResult = InvokeSoLib.getInstance().
                    getFacePosSyc(mGray.getGrayImg(),
                            mGray.getGrayWidth(),
                            mGray.getGrayHeight(), mOfRect);

            // Only a return of 0 leads to the bounds test. The detected rectangle must lie inside
            // the CheckOfRect area computed for this grayscale size.
            if (faceResult == 0) {
                CheckOfRect mCheckRect = new CheckOfRect(
                        mGray.getGrayWidth(),
                        mGray.getGrayHeight());
                if ((mOfRect.iTop < mCheckRect.getIdTop()) ||
                        (mOfRect.iRight > mCheckRect.getIdRight()) ||
                        (mOfRect.iLeft < mCheckRect.getIdleft()) ||
                        (mOfRect.iBottom > mCheckRect.getIdBottom())) {
                    bResult = false;
                } else {
                    bResult = true;
                }
            }

            // 图片不合格
            if (faceResult != 0 || !bResult) {
                mShotPhotoResult.setText("\u8eab\u4efd\u8bc1\u4e0d\u80fd\u8bc6\u522b");
                mShotPhotoResult.setVisibility(View.VISIBLE);
            }
        }
        // The frame is cleared only after it has been stored and checked.
        mPicPreCallBack.clearBmp();
    }

    /**
     * 初始化自定义相机模块 SurfaceView
     *
     * @return
     */
    public boolean initCameraView() {
        // 初始化自定义照相机
        mCameraView = (CameraView) findViewById(R.id.SurfaceView1);
        if (mCameraView == null) {
            return false;
        }
        mCameraView.setFirstCameraId(Camera.CameraInfo.CAMERA_FACING_BACK);
        mCameraView.setFullScreen(true);

        // The callback object is created once per activity and reused across resumes, and it is
        // attached only when the view has no preview callback yet.
        if (null == mPicPreCallBack)
            mPicPreCallBack = new PictureBaseImpl(mCameraView, this);

        if (null == mCameraView.getPreviewCallback())
            mCameraView.setPreviewCallback(mPicPreCallBack);

        mImgMask = (DetectView) findViewById(R.id.GreenSurface);
        mImgMask.setVisibility(View.VISIBLE);

        return true;
    }

    /**
     * 初始化照相
     */
    private void init() {
        // Starts the preview through the disabled-Next branch before the native library and the
        // singleton are set up.
        _IsNextOperationAbled(false);
        if (InvokeSoLib.getInstance() != null)
            InvokeSoLib.getInstance().Init();
        // getInstance(this) creates the singleton on first use. Init and setHandler run only when
        // it is not yet initialized.
        if (IdAutoCheckInstance.getInstance() == null)
            IdAutoCheckInstance.getInstance(this);
        if (IdAutoCheckInstance.getInstance() != null &&
                !IdAutoCheckInstance.getInstance().IsInit()) {
            IdAutoCheckInstance.getInstance().Init();
            IdAutoCheckInstance.getInstance().setHandler(mHandler);
        }
    }

    /**
     * 设置下一步是否可用
     *
     * @param bAbled
     */
    @SuppressLint("NewApi")
    private void _IsNextOperationAbled(boolean bAbled) {
        // Does nothing at all until the camera view exists.
        if (null != mCameraView) {
            if (bAbled) {
                if (null != mHintTxt1) {
                    mHintTxt1.setText(R.string.picture_IdPhoto_hint5);
                    mHintTxt2.setVisibility(View.GONE);
                }

                // View.setAlpha exists only from API level 11, so older devices just toggle
                // clickability.
                if (Build.VERSION.SDK_INT >= 11)
                    mBtnNext.setAlpha(1.0f);
                mBtnNext.setClickable(true);
            } else {
                // Disabling Next is also the step that starts the camera preview.
                mCameraView.startPreview();
                if (null != mHintTxt1) {
                    mHintTxt1.setText(R.string.picture_IdPhoto_hint1);
                    mHintTxt2.setVisibility(View.VISIBLE);
                }

                if (Build.VERSION.SDK_INT >= 11)
                    mBtnNext.setAlpha(0.5f);
                mBtnNext.setClickable(false);
            }
            // Both branches make the camera button clickable again.
            mBtnTakePic.setClickable(true);
        }
    }

    private void onNext() {
        // 创建Intent
        Intent intent = new Intent(IDScanActivity.this,
                IDInfoActivity.class);
        // The activity is not finished, so going back returns to this screen.
        startActivity(intent);
    }

    /**
     * Skips null and already recycled bitmaps; the list itself is left unchanged.
     */
    private void recycleBmps(List<BitmapInfo> mBmps) {
        for (int i = 0; i < mBmps.size(); i++) {
            Bitmap bmpTemp = mBmps.get(i).getBitmap();
            if (null != bmpTemp && !bmpTemp.isRecycled()) {
                bmpTemp.recycle();
            }
        }
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);

        // While a restored image is shown, preview is stopped each time the window regains focus.
        if (hasFocus && !mInit) {
            mCameraView.stopPreview();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();

        // 清掉跳转消息
        mHandler.removeMessages(IdAutoCheckInstance.ON_TO_NEXT);

        // Release ends the worker and the sound. Together with releaseCamera, this frees what
        // onResume rebuilds.
        if (IdAutoCheckInstance.getInstance() != null)
            IdAutoCheckInstance.getInstance().Release();
        if (mCameraView != null) {
            mCameraView.releaseCamera();
        }

        if (mPicPreCallBack != null)
            mPicPreCallBack.clearBmp();
    }
}
