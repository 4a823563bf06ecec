/*
 * Offers three choices: record, pick and cancel. Record starts the camera app, which writes into a
 * cache file shared through FileProvider; pick opens the gallery for a video. Either success leads
 * to startDiaryVideo, which passes on the path, the source and the anonymous extra, then closes
 * this screen. A cancelled or failed result leaves the screen open.
 */
package com.evlalin.user.discover.release;

import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;
import android.view.View;
import android.widget.TextView;

import com.evlalin.user.R;
import com.evlalin.user.main.BaseActivity;

import java.io.File;

/**
 * Records a video with the camera or picks one from the gallery, then opens DiaryVideoActivity
 * with its path. A recording goes to a temporary file of the app, sent as source "crop", which
 * DiaryVideoActivity deletes once it is done with it; a picked video is the user's own file.
 */
public class VideoRecordActivity extends BaseActivity {

    /**
     * Received by this screen and passed on unchanged to DiaryVideoActivity; a missing extra
     * passes null.
     */
    public static final String KEY_ANONYMOUS = "anonymous";
    /**
     * These request codes tell the two launches apart in onActivityResult.
     */
    private static final int REQ_RECORD = 1;
    private static final int REQ_PICK = 2;

    private TextView video_record;
    private TextView video_pick;
    private TextView video_cancel;
    /**
     * A fixed name in the cache directory, so each recording overwrites the one before.
     */
    private File mRecordFile;

    @Override
    protected void initView(Bundle savedInstanceState) {
        setContentView(R.layout.activity_video_record);
        video_record = (TextView) findViewById(R.id.video_record);
        video_pick = (TextView) findViewById(R.id.video_pick);
        video_cancel = (TextView) findViewById(R.id.video_cancel);
    }

    @Override
    protected void processLogic(Bundle savedInstanceState) {
        // Only the File object is made here; the camera app creates or overwrites the file when it
        // records.
        mRecordFile = new File(getCacheDir(), "video_record.mp4");
    }

    @Override
    protected void setListener() {
        video_record.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The authority must match the app's declared provider and the cache directory
                // must be among its shared paths, or getUriForFile throws
                // IllegalArgumentException.
                Uri uri = FileProvider.getUriForFile(VideoRecordActivity.this, "com.evlalin.user.fileprovider", mRecordFile);
                Intent intent = new Intent(MediaStore.ACTION_VIDEO_CAPTURE);
                intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
                // Gives the camera app write access to this content URI so it can store the video
                // there.
                intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                startActivityForResult(intent, REQ_RECORD);
            }
        });
        video_pick.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Video.Media.EXTERNAL_CONTENT_URI);
                startActivityForResult(intent, REQ_PICK);
            }
        });
        video_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled or failed capture or pick ends here and changes nothing.
        if (resultCode != RESULT_OK) {
            return;
        }
        if (requestCode == REQ_RECORD) {
            // The camera wrote to the known file, so its path is used directly and data is not
            // read.
            startDiaryVideo(mRecordFile.getAbsolutePath(), "crop");
        } else if (requestCode == REQ_PICK && data != null && data.getData() != null) {
            // The pick returns a content URI; querying only the DATA column makes the file path
            // column 0.
            Cursor cursor = getContentResolver().query(data.getData(),
                    new String[]{MediaStore.Video.Media.DATA}, null, null, null);
            if (cursor != null) {
                // An empty cursor starts nothing, and the cursor is closed either way.
                if (cursor.moveToFirst()) {
                    startDiaryVideo(cursor.getString(0), "album");
                }
                cursor.close();
            }
        }
    }

    private void startDiaryVideo(String path, String source) {
        Intent intent = new Intent(this, DiaryVideoActivity.class);
        intent.putExtra(DiaryVideoActivity.KEY_VIDEO_PATH, path);
        intent.putExtra(DiaryVideoActivity.KEY_VIDEO_SOURCE, source);
        intent.putExtra(DiaryVideoActivity.KEY_ANONYMOUS, getIntent().getStringExtra(KEY_ANONYMOUS));
        startActivity(intent);
        // Finishing after the start means back from DiaryVideoActivity skips this screen.
        finish();
    }
}
