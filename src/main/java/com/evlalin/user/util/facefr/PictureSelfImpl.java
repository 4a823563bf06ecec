/*
 * Hands each preview frame, with the camera view's current preview size, to the face alignment
 * checker. Frames with no data, no open camera or no checker instance are skipped.
 */
package com.evlalin.user.util.facefr;

import android.content.Context;
import android.hardware.Camera;

import com.evlalin.user.personal.certify.PictureSelfCheckInstance;

/**
 * Preview callback of the face alignment screen: hands each frame to PictureSelfCheckInstance.
 */
public class PictureSelfImpl implements Camera.PreviewCallback {
    private CameraView mCameraView;

    public PictureSelfImpl(Context context, CameraView cameraView) {
        mCameraView = cameraView;
    }

    @Override
    public void onPreviewFrame(byte[] data, Camera camera) {
        // Looked up on every frame, so a released camera yields null here.
        Camera.Size size = mCameraView.getPreviewSize();
        if (data != null && size != null && PictureSelfCheckInstance.getInstance() != null) {
            PictureSelfCheckInstance.getInstance().PutImgFrame(size, data);
        }
    }
}
