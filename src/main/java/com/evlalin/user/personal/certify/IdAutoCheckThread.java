/*
 * A worker thread that handles one NV21 preview frame at a time. It checks that a detected face
 * lies inside the expected card area, scores the frame's clarity and collects frames that pass.
 * PutImgFrame hands over a frame only when the previous one has been cleared. run converts it to a
 * full-size bitmap and a half-width copy, runs the native face and clarity calls on the copy, and
 * passes the outcome to outComeSuccess. Two seconds of unbroken passing frames ask the owner to
 * finish, and a failing frame empties the collection.
 */
package com.evlalin.user.personal.certify;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.ImageFormat;
import android.graphics.Rect;
import android.graphics.YuvImage;
import android.hardware.Camera;

import com.evlalin.user.main.BaseThread;
import com.evlalin.user.util.facefr.BmpUtil;
import com.evlalin.user.util.facefr.GrayBmpUtil;
import com.evlalin.user.util.facefr.gCount;
import com.evlalin.user.util.struct.OFRect;
import com.facefr.so.InvokeSoLib;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class IdAutoCheckThread extends BaseThread {

    private ByteArrayOutputStream mOutStream;
    private IdAutoCheckInstance mCallback;

    /**
     * Clarity of the latest frame; 0 when the frame failed detection or bounds.
     */
    private int mClarityScore;
    /**
     * The scaled copy. While it is non-null, PutImgFrame refuses new frames.
     */
    private Bitmap mBmpCache = null;
    /**
     * The full-size decoded frame. The collected list and mLastBmpCache refer to these bitmaps.
     */
    private Bitmap mBmpCacheSave = null;
    private Bitmap mLastBmpCache = null;

    /**
     * Volatile because PutImgFrame writes these on the caller's thread and run reads them on this
     * thread.
     */
    private volatile byte[] mNV21Cache = null;
    private volatile Camera.Size mPreviewSize = null;

    private boolean mIsPicQualified;


    private YuvImage mYuvImg = null;

    private GrayBmpUtil mGray = new GrayBmpUtil();

    private List<BitmapInfo> mBitmapList;

    /**
     * Count of consecutive passing frames; 1 marks the start of a two-second window.
     */
    private int mTotalSucCount;

    long startTime = 0;

    public IdAutoCheckThread(Context ctx, IdAutoCheckInstance callback) {
        mCallback = callback;
        mBitmapList = new ArrayList<BitmapInfo>();
    }

    public void setmIsPicQualified(boolean mIsPicQualified) {
        this.mIsPicQualified = mIsPicQualified;
    }

    /**
     * 插入回调图片数据
     *
     * @param previewSize
     * @param bytNV
     * @return
     */
    public boolean PutImgFrame(Camera.Size previewSize, byte[] bytNV) {
        boolean bResult = false;
        //图片数据传输，需要在Cache为空的情况下进行处理
        //判读 mNV21Cache 数据变更
        if (mBmpCache == null && mNV21Cache == null) {
            mPreviewSize = previewSize;
            mNV21Cache = bytNV;
            bResult = true;
        } else {
            gCount.IDEDropFrameCount();
        }

        return bResult;
    }

    /**
     * 获取图片数据
     *
     * @return
     */
    public Bitmap getBmCache() {
        return mBmpCache;
    }

    /**
     * 获取图片数据
     *
     * @return
     */
    public Bitmap getmBmpCacheSave() {
        return mBmpCacheSave;
    }

    /**
     * 获取图片数据
     *
     * @return
     */
    public Bitmap getLastBmpCache() {
        return mLastBmpCache;
    }

    /**
     * 图片是否已通过合式检测
     *
     * @return
     */
    public boolean isPicQualified() {
        return mIsPicQualified;
    }

    public List<BitmapInfo> getmBitmapList() {
        return mBitmapList;
    }

    /**
     * 释放当前的图片对象
     */
    public void setBmpNull() {
        // Recycles only the scaled copy; the full-size bitmaps stay with the list and
        // mLastBmpCache.
        if (null != mBmpCache) {
            if (!mBmpCache.isRecycled())
                mBmpCache.recycle();

            mBmpCache = null;
        }
    }

    @Override
    public void run() {
        while (!IsExit()) {

            // Loops without work until a frame is pending.
            if (mPreviewSize == null
                    || mNV21Cache == null)
                continue;

            //图片没有处理
            if (mBmpCache == null) {
                try {

                    mOutStream = new ByteArrayOutputStream();

                    mYuvImg = new YuvImage(mNV21Cache,
                            ImageFormat.NV21, mPreviewSize.width,
                            mPreviewSize.height, null);

                    // Freeing the slot here lets PutImgFrame store the next frame while this one
                    // is still encoding, because mBmpCache is still null at that point.
                    mNV21Cache = null;
                    mOutStream.reset();

                    mYuvImg.compressToJpeg(new Rect(0, 0,
                                    mPreviewSize.width, mPreviewSize.height),
                            100, mOutStream);

                    mBmpCacheSave = BitmapFactory.decodeByteArray(mOutStream.toByteArray(), 0,
                            mOutStream.size());

                    // Half the decoded width is passed as the target, for example 640 for a
                    // 1280-wide preview.
                    mBmpCache = BmpUtil.getScaleBitmap(
                            mBmpCacheSave, mBmpCacheSave.getWidth() / 2, false);

                } catch (Exception ex) {
                    // 忽略转换时出现的异常
                } finally {
                    // 安全关闭已存在数据
                    try {
                        if (mOutStream != null)
                            mOutStream.close();
                    } catch (IOException ex) {
                        ex.printStackTrace();
                    }
                    mYuvImg = null;
                }

                // 对缩放后的图像进行合式检测
                if (null != mBmpCache) {

                    boolean bResult = false;

                    mGray.PutImg(mBmpCache);

                    OFRect mOfRect = new OFRect();
                    int iReturn = 0;
                    if (null != InvokeSoLib.getInstance()) {
                        // 获取识别结果
                        iReturn = InvokeSoLib.getInstance()
                                .getFacePosSyc(mGray.getGrayImg(),
                                        mGray.getGrayWidth(),
                                        mGray.getGrayHeight(), mOfRect);

                        if (iReturn == 0) {
                            CheckOfRect mChkRect = new CheckOfRect(
                                    mGray.getGrayWidth(),
                                    mGray.getGrayHeight());

                            // Any edge of the face rectangle outside the CheckOfRect area fails
                            // the frame and skips scoring.
                            if ((mOfRect.iTop < mChkRect.getIdTop())
                                    || (mOfRect.iLeft < mChkRect.getIdleft())
                                    || (mOfRect.iRight > mChkRect.getIdRight())
                                    || (mOfRect.iBottom > mChkRect.getIdBottom())) {
                                bResult = false;
                                mClarityScore = 0;
                            } else {
                                bResult = true;
                                mClarityScore = InvokeSoLib.getInstance()
                                        .getClarityScore(mGray.getGrayImg(),
                                                mGray.getGrayWidth(),
                                                mGray.getGrayHeight());
                            }

                        } else{
                            mClarityScore = 0;
                        }

                        // Recorded before the outcome is judged, so a manual shot sees the newest
                        // frame even if it failed.
                        mLastBmpCache = mBmpCacheSave;
                        mIsPicQualified = bResult;

                        // On no finish, both caches are cleared so the next frame is accepted.
                        if (!outComeSuccess(iReturn, bResult)) {
                            mBmpCache = null;
                            mBmpCacheSave = null;
                            continue;
                        }

                        // On finish, mBmpCache stays set, so PutImgFrame drops every later frame
                        // until setBmpNull.
                        ThreadEnd();
                    }
                }
            }
        }
    }


    /**
     * Example: frames pass at 0, 900 and 2100 ms. The first starts the clock and requests focus,
     * all three are collected, and the third reaches 2000 ms, calls isFinish(true) and returns
     * true.
     */
    public boolean outComeSuccess(int iReturn, boolean bResult) {
        // A negative return neither counts the frame nor resets the window.
        if (iReturn >= 0) {
            if (iReturn == 0 && bResult) {
                //边检 -> 边截取图片加入List
                mTotalSucCount++;
                // The first pass of a window starts the clock and requests autofocus.
                if (mTotalSucCount == 1) {
                    startTime = System.currentTimeMillis();
                    if (mCallback != null)
                        mCallback.camerafocus();
                }
                mBitmapList.add(new BitmapInfo(mClarityScore, mBmpCacheSave));

                // 连续捕捉符合条件的帧两秒后
                // 标识拍照完成
                if (System.currentTimeMillis() - startTime >= 2000) {
                    if (mCallback != null)
                        mCallback.isFinish(true);
                    return true;
                }

            } else {
                // A failed detection with a non-negative return, or an out-of-bounds face,
                // restarts the window and recycles the collected frames.
                mTotalSucCount = 0;
                clearBmpList(mBitmapList);
            }
        }
        return false;
    }

    /**
     * Recycles and nulls each entry's bitmap, then empties the list.
     */
    private void clearBmpList(List<BitmapInfo> lInfos) {
        for (int i = 0; i < lInfos.size(); i++) {
            if (null != lInfos.get(i).getBitmap()
                    && !lInfos.get(i).getBitmap().isRecycled()) {
                lInfos.get(i).getBitmap().recycle();
                lInfos.get(i).setBitmap(null);
            }
        }
        lInfos.clear();
    }
}
