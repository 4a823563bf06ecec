/*
 * Camera preview callback that sends frames either to the ID auto-check singleton or turns one
 * frame into a still Bitmap. mCurFrame is the shared state: while it is null and the check is not
 * initialised, the next frame is captured and the preview is stopped. The owner then reads it with
 * getCurFrame after afterTakePicture, and calls clearBmp before another capture can happen.
 */
package com.evlalin.user.personal.certify;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.ImageFormat;
import android.graphics.Rect;
import android.graphics.YuvImage;
import android.hardware.Camera;

import com.evlalin.user.util.facefr.CameraView;

import java.io.ByteArrayOutputStream;

/**
 * Preview callback of the ID card scan. While the auto check runs, every frame goes to it;
 * otherwise the frame is kept as a still, the preview stops and the activity is told.
 */
public class PictureBaseImpl implements Camera.PreviewCallback {
    private CameraView mCameraView;
    private AfterPictureCallBack mCallBack;
    private Bitmap mCurFrame;

    public PictureBaseImpl(CameraView cameraView, AfterPictureCallBack callBack) {
        mCameraView = cameraView;
        mCallBack = callBack;
    }

    @Override
    public void onPreviewFrame(byte[] data, Camera camera) {
        Camera.Size size = mCameraView.getPreviewSize();
        // Frames can arrive before the preview size is known; these are dropped instead of failing
        // in the conversion below.
        if (data == null || size == null) {
            return;
        }
        IdAutoCheckInstance check = IdAutoCheckInstance.getInstance();
        if (check != null && check.IsInit()) {
            check.PutImgFrame(size, data);
        } else if (mCurFrame == null) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            // NV21 preview bytes cannot be decoded as a Bitmap directly, so the full frame goes
            // through a JPEG at quality 100 and is decoded back.
            new YuvImage(data, ImageFormat.NV21, size.width, size.height, null)
                    .compressToJpeg(new Rect(0, 0, size.width, size.height), 100, out);
            mCurFrame = BitmapFactory.decodeByteArray(out.toByteArray(), 0, out.size());
            // The preview is stopped before the callback, so the screen freezes on the frame that
            // was kept.
            mCameraView.stopPreview();
            mCallBack.afterTakePicture();
        }
    }

    public Bitmap getCurFrame() {
        return mCurFrame;
    }

    public void clearBmp() {
        // Frees the pixel memory at once; the isRecycled check avoids recycling a Bitmap twice.
        if (mCurFrame != null && !mCurFrame.isRecycled()) {
            mCurFrame.recycle();
        }
        mCurFrame = null;
    }
}
