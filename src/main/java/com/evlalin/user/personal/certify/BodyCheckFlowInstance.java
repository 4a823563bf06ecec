package com.evlalin.user.personal.certify;

import android.content.Context;
import android.hardware.Camera;
import android.media.MediaPlayer;
import android.os.Handler;

import com.evlalin.user.R;
import com.evlalin.user.util.struct.OFRect;
import com.facefr.so.InvokeSoLib;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The liveness flow. It asks for a number of actions (open mouth, close eyes, raise the head, as
 * chosen in the settings) one after another. An action is done when the face, as placed by the
 * face library, moves far enough from how it looked when the action was asked. Messages to the
 * handler carry an Integer: 1 the action asked, 8 the movement so far (100 passes), 0 a hint
 * (2 passed, 6 no face, 7 time out), 5 the time-outs so far, 3 the actions over, 9 the result
 * (0 alive, 1 failed after three time-outs).
 */
public class BodyCheckFlowInstance implements BaseModuleInterface, IdAutoCheckInterface {
    private static final int MAX_TIMEOUTS = 3;
    private static final int PASS_RANGE = 100;
    /** Action codes by option bit: 1 open mouth, 2 close eyes, 4 raise the head. */
    private static final int[][] OPTION_ACTIONS = {{1, 5}, {2, 6}, {4, 3}};
    /** Voice prompts by sound id. */
    private static final int[] SOUNDS = {0, R.raw.facefr_action_pass, 0, R.raw.facefr_close_camera,
            R.raw.facefr_action_again, R.raw.facefr_open_mouth, R.raw.facefr_close_eye,
            R.raw.facefr_up_head, R.raw.facefr_shake_head};

    private static BodyCheckFlowInstance mInstance;
    private Context mContext;
    private Handler mHandler;
    private boolean mInit = false;
    private boolean mFinished;
    private List<Integer> mActions = new ArrayList<>();
    private int mIndex;
    private int mTimeouts;
    private int mDiffLevel = 1;
    private long mActionStart;
    private int[] mRef;
    private MediaPlayer mVoice;

    private BodyCheckFlowInstance(Context ctx) {
        mContext = ctx;
    }

    public static BodyCheckFlowInstance getInstance() {
        return mInstance;
    }

    public static BaseModuleInterface getInstance(Context ctx) {
        if (mInstance == null) {
            mInstance = new BodyCheckFlowInstance(ctx);
        }
        return mInstance;
    }

    public void setHandler(Handler handler) {
        mHandler = handler;
    }

    @Override
    public boolean Init() {
        SharedPrefCfgInstance cfg = SharedPrefCfgInstance.getInstance();
        int count = cfg != null ? cfg.getActionCount() : 3;
        int options = cfg != null ? cfg.getActionOptions() : 7;
        mDiffLevel = cfg != null ? Math.max(1, cfg.getDiffLevel()) : 1;
        if (options == 0) {
            options = 7;
        }
        List<Integer> kinds = new ArrayList<>();
        for (int[] oa : OPTION_ACTIONS) {
            if ((options & oa[0]) != 0) {
                kinds.add(oa[1]);
            }
        }
        Collections.shuffle(kinds);
        mActions.clear();
        for (int i = 0; i < Math.max(1, count); i++) {
            mActions.add(kinds.get(i % kinds.size()));
        }
        mIndex = 0;
        mTimeouts = 0;
        mFinished = false;
        mInit = true;
        if (cfg != null && cfg.isOpenTick() && PlaySoundInstance.getInstance() != null) {
            PlaySoundInstance.getInstance().startMediaPlay();
        }
        _askAction();
        return true;
    }

    private void _askAction() {
        mRef = null;
        mActionStart = System.currentTimeMillis();
        _send(1, mActions.get(mIndex));
    }

    /** Harder levels give less time per action: 10 s at level 1, 2 s less per level, at least 4 s. */
    private long _timeLimit() {
        return Math.max(4000, 10000 - 2000 * (mDiffLevel - 1));
    }

    @Override
    public boolean PutImgFrame(Camera.Size previewSize, byte[] bytNV) {
        if (!mInit || mFinished || InvokeSoLib.getInstance() == null) {
            return false;
        }
        if (System.currentTimeMillis() - mActionStart > _timeLimit()) {
            mTimeouts++;
            _send(0, 7);
            _send(5, mTimeouts);
            if (mTimeouts >= MAX_TIMEOUTS) {
                _finish(1);
            } else {
                _askAction();
            }
            return true;
        }
        int w = previewSize.width;
        int h = previewSize.height;
        // The first w*h bytes of an NV21 frame are its grey (luminance) plane.
        OFRect rect = new OFRect();
        if (InvokeSoLib.getInstance().getFacePosSyc(bytNV, w, h, rect) != 0) {
            mRef = null;
            _send(0, 6);
            return true;
        }
        int[] face = _sample(bytNV, w, h, rect);
        if (mRef == null || mRef.length != face.length) {
            mRef = face;
            return true;
        }
        long diff = 0;
        for (int i = 0; i < face.length; i++) {
            diff += Math.abs(face[i] - mRef[i]);
        }
        int range = (int) (diff * 10 / Math.max(1, face.length) / mDiffLevel);
        _send(8, range);
        if (range >= PASS_RANGE) {
            _send(0, 2);
            if (++mIndex >= mActions.size()) {
                _send(3, 0);
                _finish(0);
            } else {
                _askAction();
            }
        }
        return true;
    }

    /** Every fourth grey pixel of the face rectangle, in both directions. */
    private int[] _sample(byte[] gray, int w, int h, OFRect rect) {
        int left = Math.max(0, rect.iLeft);
        int top = Math.max(0, rect.iTop);
        int right = Math.min(w, rect.iRight);
        int bottom = Math.min(h, rect.iBottom);
        List<Integer> values = new ArrayList<>();
        for (int y = top; y < bottom; y += 4) {
            for (int x = left; x < right; x += 4) {
                values.add(gray[y * w + x] & 0xff);
            }
        }
        int[] out = new int[values.size()];
        for (int i = 0; i < out.length; i++) {
            out[i] = values.get(i);
        }
        return out;
    }

    private void _finish(int result) {
        mFinished = true;
        if (PlaySoundInstance.getInstance() != null) {
            PlaySoundInstance.getInstance().pauseMediaPlay();
        }
        _send(9, result);
    }

    private void _send(int what, int value) {
        if (mHandler != null) {
            mHandler.sendMessage(mHandler.obtainMessage(what, Integer.valueOf(value)));
        }
    }

    /**
     * Plays the voice prompt of soundId; iLoop other than 0 repeats it until the next prompt.
     */
    public void PlaySoundChanged(int soundId, int iLoop) {
        if (soundId <= 0 || soundId >= SOUNDS.length || SOUNDS[soundId] == 0) {
            return;
        }
        _releaseVoice();
        mVoice = MediaPlayer.create(mContext, SOUNDS[soundId]);
        if (mVoice != null) {
            mVoice.setLooping(iLoop != 0);
            mVoice.start();
        }
    }

    private void _releaseVoice() {
        if (mVoice != null) {
            mVoice.release();
            mVoice = null;
        }
    }

    @Override
    public boolean Release() {
        _releaseVoice();
        mInit = false;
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
