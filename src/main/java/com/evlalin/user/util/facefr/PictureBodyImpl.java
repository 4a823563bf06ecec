/*
 * Passes each preview frame, with the preview size taken from the camera view, to the liveness
 * checker. Frames are dropped when there is no data, no open camera or no checker instance.
 */
package com.evlalin.user.util.facefr;

import android.content.Context;
import android.hardware.Camera;

import com.evlalin.user.personal.certify.BodyCheckFlowInstance;

/**
 * Preview callback of the liveness screen: hands each frame to BodyCheckFlowInstance.
 */
public class PictureBodyImpl implements Camera.PreviewCallback {
    private CameraView mCameraView;

    public PictureBodyImpl(Context context, CameraView cameraView) {
        mCameraView = cameraView;
    }

    @Override
    public void onPreviewFrame(byte[] data, Camera camera) {
        // Read for every frame, so a released camera yields null here.
        Camera.Size size = mCameraView.getPreviewSize();
        if (data != null && size != null && BodyCheckFlowInstance.getInstance() != null) {
            BodyCheckFlowInstance.getInstance().PutImgFrame(size, data);
        }
    }
}
