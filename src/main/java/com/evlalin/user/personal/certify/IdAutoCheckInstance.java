/*
 * A process-wide singleton that owns the frame-checking worker thread and a shutter sound, and
 * relays their outcomes to the activity's handler. Frames enter through PutImgFrame and go to the
 * current IdAutoCheckThread. The thread calls camerafocus and isFinish(true); the activity calls
 * isFinish(false) for a manual shot. isFinish plays the sound, and only its completion posts
 * ID_AUTO_CHECK_FINISHED or ID_TAKE_PHOTO_FINISHED, depending on the mode last passed. Once
 * exitThread or Release drops the thread, the getters return null or false.
 */
package com.evlalin.user.personal.certify;

import android.content.Context;
import android.graphics.Bitmap;
import android.hardware.Camera;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Message;

import com.evlalin.user.R;
import com.facefr.so.InvokeSoLib;

import java.util.List;

public class IdAutoCheckInstance implements BaseModuleInterface,
        IdAutoCheckInterface, MediaPlayer.OnCompletionListener {
    /** 消息类型：自动对焦 */
    public final static int AUTO_FOCUS = 3;
    /** 消息类型：自动检测完成 */
    public final static int ID_AUTO_CHECK_FINISHED = 1;
    /** 消息类型：手动拍照完成 */
    public final static int ID_TAKE_PHOTO_FINISHED = 2;

    /** 消息： 采集完成跳转到下一界面 */
    public final static int ON_TO_NEXT = 4;
    /**
     * Set by the activity; messages are posted only while it is non-null.
     */
    private Handler mHandler = null;

    private Context mContext;
    private boolean mInit = false;
    private static IdAutoCheckInstance mInstance;

    private IdAutoCheckThread mCheckThread;

    private MediaPlayer mMediaPlayer;

    /**
     * The mode from the last isFinish call, read when the sound completes.
     */
    private boolean isAuto = false;

    /**
     * Double-checked lazy creation. The context from the first call is kept, and later calls
     * ignore their argument.
     */
    public static BaseModuleInterface getInstance(Context mContext) {
        if (null == mInstance) {
            synchronized (IdAutoCheckInstance.class) {
                if (null == mInstance) {
                    mInstance = new IdAutoCheckInstance(mContext);
                }
            }
        }

        return mInstance;
    }

    /**
     * Returns null until the Context overload has run.
     */
    public static IdAutoCheckInstance getInstance() {
        return mInstance;
    }

    /**
     * 构造函数
     *
     * @param ctx
     */
    private IdAutoCheckInstance(Context ctx) {
        mContext = ctx;
    }

    public void setHandler(Handler handler) {
        mHandler = handler;
    }

    @Override
    public boolean Init() {
        if ((InvokeSoLib.getInstance() != null) &&
                !InvokeSoLib.getInstance().IsInit()) {
            InvokeSoLib.getInstance().Init();
        }

        // The sound is prepared and the thread started before mInit is set.
        _initMediaPlay();
        startThread();
        mInit = true;

        return true;
    }

    @Override
    public boolean IsInit() {
        return mInit;
    }

    @Override
    public boolean Release() {
        // Tears down only what Init built, then clears the flag so Init can run again.
        if (mInit) {
            _releaseMediaPlay();
            exitThread();
        }
        mInit = false;

        return true;
    }

    /**
     * Ends the thread and waits for it before recycling the scaled cache. A later startThread builds a fresh
     * thread with an empty list.
     */
    public void exitThread() {
        if (mCheckThread != null) {
            mCheckThread.ThreadEnd();
            try {
                mCheckThread.join();
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }

            // 释放所有图片
            mCheckThread.setBmpNull();
            mCheckThread = null;
        }
    }

    public void startThread() {
        // Does nothing while a thread exists; exitThread must run first to get a fresh one.
        if (mCheckThread == null) {
            mCheckThread = new IdAutoCheckThread(mContext, this);
            mCheckThread.setPriority(Thread.MAX_PRIORITY);
            mCheckThread.ThreadBegin();
        }
    }

    private boolean _initMediaPlay() {
        if (null == mMediaPlayer) {
            // MediaPlayer.create returns null on failure. In that case no sound plays, and so no
            // finish message is posted.
            mMediaPlayer = MediaPlayer.create(mContext, R.raw.takephoto);
        }

        return true;
    }

    private boolean _startMediaPlay() {
        // Skipped while the sound is already playing, so repeated calls during playback give a
        // single completion.
        if (null != mMediaPlayer &&
                !mMediaPlayer.isPlaying()) {
            mMediaPlayer.start();

            mMediaPlayer.setOnCompletionListener(this);
        }
        return true;
    }

    private boolean _releaseMediaPlay() {
        if (null == mMediaPlayer)
            return true;

        mMediaPlayer.release();
        mMediaPlayer = null;

        return true;
    }

    @Override
    public String getLastError() {
        return null;
    }

    @Override
    public boolean PutImgFrame(Camera.Size previewSize, byte[] bytNV) {
        if (null != mCheckThread) {
            return mCheckThread.PutImgFrame(previewSize, bytNV);
        }
        // Without a thread, the frame is ignored but true is still returned.
        return true;
    }

    public Bitmap getBmpCache() {
        if (null != mCheckThread) {
            return mCheckThread.getBmCache();
        }
        return null;
    }

    public Bitmap getLastBmpCache() {
        if (null != mCheckThread) {
            return mCheckThread.getLastBmpCache();
        }
        return null;
    }

    public List<BitmapInfo> getBmpList() {
        if (null != mCheckThread) {
            return mCheckThread.getmBitmapList();
        }
        return null;
    }

    public boolean isIdPicQualified() {
        if (null != mCheckThread) {
            return mCheckThread.isPicQualified();
        }
        return false;
    }

    public boolean isFinish(boolean isAuto) {
        this.isAuto = isAuto;
        _startMediaPlay();
        return true;
    }

    public void camerafocus() {
        if (mHandler != null) {
            Message msg = new Message();
            msg.what = AUTO_FOCUS;
            mHandler.sendMessage(msg);
        }
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        if (null != mHandler) {
            Message msg = new Message();
            // true means the automatic run; false means the manual shot.
            if (isAuto == true) {
                msg.what = IdAutoCheckInstance.ID_AUTO_CHECK_FINISHED;
            } else {
                msg.what = IdAutoCheckInstance.ID_TAKE_PHOTO_FINISHED;
            }
            mHandler.sendMessage(msg);
        }
    }
}
