/*
 * Opens the multi-image picker as soon as the activity starts and forwards the chosen paths to
 * DiaryAlbumActivity, along with the "anonymous" extra this activity was started with. Up to 9
 * images can be picked, the camera is offered, and mSelectPath is passed as the preselection. The
 * activity finishes after any picker result, so it only relays the choice.
 */
package com.evlalin.user.discover.release;

import android.content.Intent;
import android.os.Bundle;

import com.evlalin.user.main.BaseActivity;

import java.util.ArrayList;

import me.nereo.multi_image_selector.MultiImageSelector;

/**
 * 发布时的相册多选
 */

public class AlbumSelectActivity extends BaseActivity {

    /**
     * 图片选择
     */
    private static final int REQUEST_IMAGE = 2;
    /***选择的图片*/
    private ArrayList<String> mSelectPath = new ArrayList<>();

    @Override
    protected void initView(Bundle savedInstanceState) {

    }

    @Override
    protected void processLogic(Bundle savedInstanceState) {
        pickImage();
    }

    @Override
    protected void setListener() {

    }

    private void pickImage() {
        boolean showCamera = true;
        int maxNum = 9;
        MultiImageSelector selector = MultiImageSelector.create(this);
        selector.showCamera(showCamera);
        selector.count(maxNum);
        selector.multi();
        selector.origin(mSelectPath);
        selector.start(this, REQUEST_IMAGE);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == REQUEST_IMAGE) {
            if (resultCode == RESULT_OK) {
                if (data != null) {
                    // The picker returns the chosen paths under "select_result", and they are
                    // passed on unchanged as the "album" extra.
                    mSelectPath = data.getStringArrayListExtra("select_result");
                    Intent intent = new Intent(this, DiaryAlbumActivity.class);
                    intent.putExtra("anonymous", getIntent().getStringExtra("anonymous"));
                    intent.putExtra("album", mSelectPath);
                    startActivity(intent);
                }
            } else if (resultCode == RESULT_CANCELED) {
                showToast("取消发布");
            }
        }
        // This runs for every request code and result, so the activity closes after a pick, a
        // cancel or a null intent.
        finish();
    }
}
