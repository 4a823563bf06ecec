/*
 * Plays one diary video. processLogic reads the video URL and a cover image from the intent,
 * passes the URL to the player view and loads the cover into the player's thumbnail with Glide.
 * The screen stays on while the page is shown. Back goes to the player first, and every player is
 * released when the page pauses.
 */
package com.evlalin.user.discover.release;

import android.os.Bundle;
import android.view.WindowManager;

import cn.jzvd.JZVideoPlayerStandard;

import com.evlalin.user.R;
import com.evlalin.user.main.BaseActivity;
import com.bumptech.glide.Glide;

/**
 * Description:日记视频播放
 */

public class VideoPlayerActivity extends BaseActivity {

    public static final String KEY_VIDEO_URI = "uri";
    public static final String KEY_VIDEO_SCREEN = "screen";
    private JZVideoPlayerStandard jzVideoPlayerStandard;

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    protected void initView(Bundle savedInstanceState) {
        // The keep-screen-on flag is added before the layout is set.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        setContentView(R.layout.activity_video_player_ayl);
        jzVideoPlayerStandard = (JZVideoPlayerStandard) findViewById(R.id.videoplayer);
    }

    @Override
    protected void processLogic(Bundle savedInstanceState) {
        String url = getIntent().getStringExtra(KEY_VIDEO_URI);
        String screen = getIntent().getStringExtra(KEY_VIDEO_SCREEN);
        jzVideoPlayerStandard.setUp(url, 0, "");
        Glide.with(this).load(screen).crossFade().into(jzVideoPlayerStandard.thumbImageView);
    }

    @Override
    protected void setListener() {

    }

    @Override
    public void onBackPressed() {
        // backPress() returning true means the player has handled the press, so the activity
        // stays.
        if (!JZVideoPlayerStandard.backPress()) {
            super.onBackPressed();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Releasing every player on pause stops playback whenever the page leaves the foreground.
        JZVideoPlayerStandard.releaseAllVideos();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

}
