/*
 * Shows a front-camera preview with a face frame and a moving scan line, so the user can be
 * captured for the certification flow. A PictureSelfImpl preview callback feeds frames to the
 * capture, and PictureSelfCheckInstance reports results to mHandler as PICTURE_AUTO_SUCCESS,
 * PICTURE_AUTO_FAIL or PICTURE_STOP_SCAN. On success, the cached frame is scaled, its bytes are
 * stored in CollectInfoInstance, and IDActionActivity is started. The camera and the check
 * instance are set up in onResume and released in onPause, so they are rebuilt each time the
 * screen returns.
 */
package com.evlalin.user.personal.certify;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.hardware.Camera;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evlalin.user.R;
import com.evlalin.user.main.BaseActivity;
import com.evlalin.user.main.MyContext;
import com.evlalin.user.util.facefr.BmpUtil;
import com.evlalin.user.util.facefr.CameraView;
import com.evlalin.user.util.facefr.DisplayUtil;
import com.evlalin.user.util.facefr.MiniBitmap;
import com.evlalin.user.util.facefr.PictureSelfImpl;
import com.evlalin.user.util.facefr.ScanLineAnimation;
import com.facefr.so.InvokeSoLib;

import java.io.IOException;
import java.io.InputStream;

/**
 * 采集对准页面
 */
public class IDPictureActivity extends BaseActivity {

  private LinearLayout idcard_back;
  private CameraView mCameraView;
  private ImageView mScanLine;
  private ImageView mFaceFrame;
  private TextView mTxtHint;
  private Camera.PreviewCallback mPreviewCallback;
  /**
   * Height in pixels used to size the preview; stays 0 until setParams fills it.
   */
  private int mScreenHeight = 0;
  private ScanLineAnimation mLineAnimation;
  private Bitmap mBmpScanLine;
  private Bitmap mBmpFaceBg;

  private SharedPreferences sharedPreferences = MyContext.getInstance().getSharedPreferences();

  /**
   * Message codes posted to mHandler; only the registered PictureSelfCheckInstance handler is
   * shown here, so the codes must match what that instance sends.
   */
  public static final int PICTURE_AUTO_SUCCESS = 113;
  public static final int PICTURE_AUTO_FAIL = 114;
  public static final int PICTURE_STOP_SCAN = 115;

  @SuppressLint("HandlerLeak")
  Handler mHandler = new Handler() {
    @Override public void handleMessage(Message msg) {
      super.handleMessage(msg);
      switch (msg.what) {
        // The dialog opened here is dismissed at once when no frame is cached; otherwise in
        // onResume or onStop, after IDActionActivity has been started.
        case PICTURE_AUTO_SUCCESS: {
          _startDialog();
          if (!_OnNextOperation()) {
            _stopDialog();
          }
        }
        break;
        // The failure text arrives in msg.obj and is shown in the error colour while scanning
        // continues.
        case PICTURE_AUTO_FAIL: {
          mTxtHint.setTextColor(getResources().getColor(R.color.desc_erro));
          mTxtHint.setText(String.valueOf(msg.obj));
        }
        break;
        // Stops the preview and the scan line and shows msg.obj in the normal colour.
        case PICTURE_STOP_SCAN: {
          if (mCameraView != null) {
            mCameraView.stopPreview();
          }
          mTxtHint.setTextColor(getResources().getColor(R.color.desc_right));
          mTxtHint.setText(String.valueOf(msg.obj));
          _setLineViewState(false);
        }
        break;
      }
    }
  };

  /**
   * finish() does not return early, so the set-up below still runs even when the camera view is
   * missing.
   */
  @Override protected void onResume() {
    super.onResume();
    if (!initCameraView()) {
      finish();
    }
    if (InvokeSoLib.getInstance() != null) {
      InvokeSoLib.getInstance().Init();
    }
    // When no instance exists, the one-argument getInstance is called with this activity before
    // the state checks below.
    if (PictureSelfCheckInstance.getInstance() == null) {
      PictureSelfCheckInstance.getInstance(this);
    }
    // Init and handler registration run only while the instance reports that it is not
    // initialised; Release in onPause is what lets a later onResume initialise it again.
    if (PictureSelfCheckInstance.getInstance() != null && !PictureSelfCheckInstance.getInstance()
        .IsInit()) {
      PictureSelfCheckInstance.getInstance().Init();
      PictureSelfCheckInstance.getInstance().setHandler(mHandler);
    }

    // Clears the previous hint and closes any dialog left open by a success message from before
    // the screen was paused.
    mTxtHint.setText("");
    _stopDialog();
  }

  @Override protected void initView(Bundle savedInstanceState) {
    setContentView(R.layout.facefr_idcard_picture);

    idcard_back = (LinearLayout) findViewById(R.id.idcard_back);
    mFaceFrame = (ImageView) findViewById(R.id.face_frame);
    mTxtHint = (TextView) findViewById(R.id.hint_msg);
  }

  @Override protected void processLogic(Bundle savedInstanceState) {

  }

  @Override protected void setListener() {
    idcard_back.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        finish();
      }
    });
  }

  private boolean initCameraView() {
    mCameraView = (CameraView) findViewById(R.id.SurfaceView1);
    mScanLine = (ImageView) findViewById(R.id.scanline);
    if (mCameraView == null) {
      return false;
    }

    setParams();

    mCameraView.setFirstCameraId(Camera.CameraInfo.CAMERA_FACING_FRONT);
    mCameraView.setFullScreen(false);
    // The callback is created once per activity and attached only when the camera view has none,
    // so repeated onResume calls reuse it.
    if (mCameraView.getPreviewCallback() == null) {
      if (mPreviewCallback == null) {
        mPreviewCallback = new PictureSelfImpl(this, mCameraView);
      }
      mCameraView.setPreviewCallback(mPreviewCallback);
    }

    mScanLine.setVisibility(View.VISIBLE);
    // The scan line sweeps with a 1200 ms animation; it is made visible just above because
    // _setLineViewState only starts the animation.
    mLineAnimation = new ScanLineAnimation(mScanLine, 1200L);
    _setLineViewState(true);

    return true;
  }

  /**
   * Returns false only when no frame is cached, which makes the handler close its dialog; if the
   * camera view is null it returns true without starting anything.
   */
  private boolean _OnNextOperation() {
    boolean bResult = false;
    Bitmap sCurFrame = null;
    if (mCameraView != null) {
      sCurFrame = PictureSelfCheckInstance.getInstance().getBmpCache();
      if (sCurFrame == null) {
        showToast(getResources().getString(R.string.picture_none));
        return bResult;
      }
      // The cached frame is rescaled with a target of 320 before being stored, which keeps the
      // stored byte array smaller than the full frame.
      sCurFrame = BmpUtil.getScaleBitmap(sCurFrame, 320, false);
      Intent intent = new Intent();
      if (CollectInfoInstance.getInstance() != null) {
        CollectInfoInstance.getInstance().setSelBuffer(BmpUtil.Bitmap2Bytes(sCurFrame));
      }
      // The scaled bitmap is recycled once Bitmap2Bytes has returned, so only the byte array stays
      // in CollectInfoInstance.
      if (!sCurFrame.isRecycled()) {
        sCurFrame.recycle();
      }
      intent.setClass(this, IDActionActivity.class);
      startActivity(intent);
    }
    return true;
  }

  /**
   * A height stored in CollectInfoInstance wins; the screen height is used only when none above
   * zero is stored.
   */
  private void setParams() {
    if (CollectInfoInstance.getInstance() != null
        && CollectInfoInstance.getInstance().getsHeight() > 0) {
      mScreenHeight = CollectInfoInstance.getInstance().getsHeight();
    }
    if (mScreenHeight <= 0) {
      Point point = DisplayUtil.getScreenMetrics(getApplicationContext());
      mScreenHeight = point.y;
    }
    FrameLayout.LayoutParams layoutParams =
        (FrameLayout.LayoutParams) mCameraView.getLayoutParams();
    // The preview is half the screen height with a 3:4 width; a 1920-pixel height gives 960 by
    // 720.
    layoutParams.height = mScreenHeight / 2;
    layoutParams.width = (int) (layoutParams.height * 0.75);
    mCameraView.setLayoutParams(layoutParams);

    ViewGroup.LayoutParams params = mFaceFrame.getLayoutParams();
    // Integer division runs before the multiply: for 1921, 1921 / 2 = 960, times 0.75 gives 720,
    // matching the preview width.
    params.width = (int) (mScreenHeight / 2 * 0.75);
    mFaceFrame.setLayoutParams(params);

    mBmpFaceBg = decodeRaw(R.drawable.face_frame);
    // The frame and scan-line images are resized to that same width so they line up over the
    // preview.
    mBmpFaceBg = MiniBitmap.resizeBitmap(mBmpFaceBg, (int) (mScreenHeight / 2 * 0.75));
    mFaceFrame.setImageBitmap(mBmpFaceBg);

    mBmpScanLine =
        decodeRaw(R.drawable.scanline3);
    mBmpScanLine = MiniBitmap.resizeBitmap(mBmpScanLine, (int) (mScreenHeight / 2 * 0.75));
    mScanLine.setImageBitmap(mBmpScanLine);
  }

  /**
   * Closes the resource stream even when decoding throws; a failure during close is ignored.
   */
  private Bitmap decodeRaw(int resId) {
    InputStream in = getResources().openRawResource(resId);
    try {
      return BitmapFactory.decodeStream(in);
    } finally {
      try {
        in.close();
      } catch (IOException ignored) {
      }
    }
  }

  /**
   * Stopping also hides the line; starting only restarts the animation and leaves visibility
   * unchanged.
   */
  private void _setLineViewState(boolean bStart) {
    if (!bStart) {
      if (mScanLine != null) {
        mScanLine.setVisibility(View.INVISIBLE);
        mLineAnimation.stopAnimation();
      }
    } else {
      if (mScanLine != null) {
        mLineAnimation.startAnimation();
      }
    }
  }

  private void _startDialog() {
    showProcessDialog();
  }

  private void _stopDialog() {
    dismissProcessDialog();
  }

  @Override
  public void onWindowFocusChanged(boolean hasFocus) {
    super.onWindowFocusChanged(hasFocus);
  }

  /**
   * Releases the check instance and the camera whenever the screen leaves the foreground, so
   * another screen can open the camera.
   */
  @Override
  protected void onPause() {
    super.onPause();
    if (PictureSelfCheckInstance.getInstance() != null) {
      PictureSelfCheckInstance.getInstance().Release();
    }
    if (mCameraView != null) {
      mCameraView.releaseCamera();
    }
  }

  @Override protected void onStop() {
    super.onStop();
    _stopDialog();
  }

  /**
   * Frees the two bitmaps decoded in setParams; both are assumed to have been created by onResume.
   */
  @Override protected void onDestroy() {
    super.onDestroy();
    if (!mBmpFaceBg.isRecycled()) {
      mBmpFaceBg.recycle();
    }
    if (!mBmpScanLine.isRecycled()) {
      mBmpScanLine.recycle();
    }
  }
}
