/*
 * Lazily created singleton that owns one looping MediaPlayer for the tick sound.
 * getInstance(Context) must run first, since getInstance() returns null until then, and the first
 * Context passed is the one kept. Init creates the player, start and pause switch it, and Release
 * frees it; a later Init creates a new one.
 */
package com.evlalin.user.personal.certify;

import android.content.Context;
import android.media.MediaPlayer;

import com.evlalin.user.R;

/**
 * The tick that keeps time during the liveness actions, looped while it plays.
 */
public class PlaySoundInstance implements BaseModuleInterface {
    private static PlaySoundInstance mInstance;
    private Context mContext;
    private MediaPlayer mMediaPlayer;
    private boolean mInit = false;

    private PlaySoundInstance(Context ctx) {
        mContext = ctx;
    }

    public static PlaySoundInstance getInstance() {
        return mInstance;
    }

    /**
     * Returns the interface type, so callers use getInstance() to reach startMediaPlay and
     * pauseMediaPlay; any Context after the first is ignored.
     */
    public static BaseModuleInterface getInstance(Context ctx) {
        if (mInstance == null) {
            mInstance = new PlaySoundInstance(ctx);
        }
        return mInstance;
    }

    @Override
    public boolean Init() {
        if (mMediaPlayer == null) {
            // MediaPlayer.create returns a player that is already prepared, so start can follow
            // directly. It returns null if the sound cannot be loaded. In that case Init still
            // reports true and the play methods do nothing.
            mMediaPlayer = MediaPlayer.create(mContext, R.raw.facefr_tick);
            if (mMediaPlayer != null) {
                mMediaPlayer.setLooping(true);
            }
        }
        mInit = true;
        return true;
    }

    public void startMediaPlay() {
        // Checking isPlaying stops a second start from being called on a player that is already
        // running.
        if (mMediaPlayer != null && !mMediaPlayer.isPlaying()) {
            mMediaPlayer.start();
        }
    }

    public void pauseMediaPlay() {
        if (mMediaPlayer != null && mMediaPlayer.isPlaying()) {
            mMediaPlayer.pause();
        }
    }

    public boolean IsMediaPlaying() {
        return mMediaPlayer != null && mMediaPlayer.isPlaying();
    }

    @Override
    public boolean Release() {
        if (mMediaPlayer != null) {
            mMediaPlayer.release();
            // Clearing the field makes later play calls no-ops and lets the next Init build a new
            // player.
            mMediaPlayer = null;
        }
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
