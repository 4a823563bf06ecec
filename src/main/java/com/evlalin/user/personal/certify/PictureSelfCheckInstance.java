package com.evlalin.user.personal.certify;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.ImageFormat;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.YuvImage;
import android.hardware.Camera;
import android.os.Handler;
import android.os.Message;

import com.evlalin.user.util.struct.OFRect;
import com.facefr.so.InvokeSoLib;

import java.io.ByteArrayOutputStream;

/**
 * Face alignment for the selfie: each front-camera frame is checked by the face library for one
 * face in the middle of the picture. Three passing frames in a row keep the last one as the
 * selfie and tell the activity; a failing frame tells it what to change.
 */
public class PictureSelfCheckInstance implements BaseModuleInterface, IdAutoCheckInterface {
    private static final int PASS_COUNT = 3;
    private static PictureSelfCheckInstance mInstance;
    private Handler mHandler;
    private boolean mInit = false;
    private int mPassCount;
    private Bitmap mBmpCache;

    public static PictureSelfCheckInstance getInstance() {
        return mInstance;
    }

    public static BaseModuleInterface getInstance(Context ctx) {
        if (mInstance == null) {
            mInstance = new PictureSelfCheckInstance();
        }
        return mInstance;
    }

    public void setHandler(Handler handler) {
        mHandler = handler;
    }

    public Bitmap getBmpCache() {
        return mBmpCache;
    }

    @Override
    public boolean PutImgFrame(Camera.Size previewSize, byte[] bytNV) {
        if (!mInit || mBmpCache != null || InvokeSoLib.getInstance() == null) {
            return false;
        }
        int w = previewSize.width;
        int h = previewSize.height;
        // The first w*h bytes of an NV21 frame are its grey (luminance) plane.
        OFRect rect = new OFRect();
        int iReturn = InvokeSoLib.getInstance().getFacePosSyc(bytNV, w, h, rect);
        int cx = (rect.iLeft + rect.iRight) / 2;
        int cy = (rect.iTop + rect.iBottom) / 2;
        if (iReturn != 0 || cx < w / 4 || cx > w * 3 / 4 || cy < h / 4 || cy > h * 3 / 4) {
            mPassCount = 0;
            _send(IDPictureActivity.PICTURE_AUTO_FAIL,
                    iReturn != 0 ? "未检测到人脸" : "请将脸部移到框内");
            return true;
        }
        if (++mPassCount < PASS_COUNT) {
            return true;
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        new YuvImage(bytNV, ImageFormat.NV21, w, h, null).compressToJpeg(new Rect(0, 0, w, h), 100, out);
        Bitmap frame = BitmapFactory.decodeByteArray(out.toByteArray(), 0, out.size());
        // The front camera gives the picture turned a quarter, and mirrored.
        Matrix matrix = new Matrix();
        matrix.postRotate(270);
        matrix.postScale(-1, 1);
        mBmpCache = Bitmap.createBitmap(frame, 0, 0, frame.getWidth(), frame.getHeight(), matrix, true);
        _send(IDPictureActivity.PICTURE_STOP_SCAN, "对准成功");
        _send(IDPictureActivity.PICTURE_AUTO_SUCCESS, null);
        return true;
    }

    private void _send(int what, Object obj) {
        if (mHandler != null) {
            mHandler.sendMessage(mHandler.obtainMessage(what, obj));
        }
    }

    @Override
    public boolean Init() {
        mPassCount = 0;
        mBmpCache = null;
        mInit = true;
        return true;
    }

    @Override
    public boolean Release() {
        mInit = false;
        mHandler = null;
        return true;
    }

    @Override
    public boolean IsInit() {
        return mInit;
    }

    @Override
    public String getLastError() {
        return null;
    }
}
