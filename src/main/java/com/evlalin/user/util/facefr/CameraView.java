/*
 * Runs a portrait camera preview on this surface and feeds its frames to a callback. Setup happens
 * once per opening: startPreview picks a preview size, turns the display 90 degrees and binds the
 * surface, and later starts reuse the open camera. The callback is kept in a field, so it survives
 * a reopen and is applied again on each start. Nothing is freed when the surface is destroyed, so
 * the owner has to call releaseCamera.
 */
package com.evlalin.user.util.facefr;

import android.content.Context;
import android.hardware.Camera;
import android.util.AttributeSet;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import java.io.IOException;
import java.util.List;

/**
 * A preview surface that owns one android.hardware.Camera. The camera is opened by startPreview,
 * which also runs when the surface is created, and let go by releaseCamera; each preview frame
 * goes to the preview callback set here.
 */
public class CameraView extends SurfaceView implements SurfaceHolder.Callback {

    private Camera mCamera;
    /**
     * Read only when startPreview opens the camera, so setFirstCameraId must be called before
     * that.
     */
    private int mCameraId = Camera.CameraInfo.CAMERA_FACING_BACK;
    private boolean mFullScreen;
    private boolean mPreviewing;
    private Camera.PreviewCallback mPreviewCallback;

    public CameraView(Context context, AttributeSet attrs) {
        super(context, attrs);
        getHolder().addCallback(this);
    }

    public void setFirstCameraId(int cameraId) {
        mCameraId = cameraId;
    }

    /**
     * Full screen takes the widest preview size; otherwise the one nearest 640 wide.
     */
    public void setFullScreen(boolean fullScreen) {
        mFullScreen = fullScreen;
    }

    public Camera.PreviewCallback getPreviewCallback() {
        return mPreviewCallback;
    }

    public void setPreviewCallback(Camera.PreviewCallback callback) {
        mPreviewCallback = callback;
        // Applied at once when the camera is open. Otherwise startPreview applies it later.
        if (mCamera != null) {
            mCamera.setPreviewCallback(callback);
        }
    }

    public Camera.Size getPreviewSize() {
        // Null before the camera is opened and after releaseCamera. The frame callbacks skip
        // frames while it is null.
        return mCamera == null ? null : mCamera.getParameters().getPreviewSize();
    }

    public void startPreview() {
        try {
            if (mCamera == null) {
                mCamera = Camera.open(mCameraId);
                Camera.Parameters params = mCamera.getParameters();
                Camera.Size best = pickSize(params.getSupportedPreviewSizes());
                if (best != null) {
                    params.setPreviewSize(best.width, best.height);
                    mCamera.setParameters(params);
                }
                // Turns the preview to portrait. The frame bytes given to the callback are not
                // rotated by this call.
                mCamera.setDisplayOrientation(90);
            }
            mCamera.setPreviewDisplay(getHolder());
            mCamera.setPreviewCallback(mPreviewCallback);
            mCamera.startPreview();
            mPreviewing = true;
        } catch (IOException | RuntimeException e) {
            e.printStackTrace();
        }
    }

    private Camera.Size pickSize(List<Camera.Size> sizes) {
        Camera.Size best = null;
        if (sizes == null) {
            return null;
        }
        for (Camera.Size s : sizes) {
            // Strict comparisons keep the earlier size on a tie. For widths 1920, 1280, 640 and
            // 320, full screen gives 1920 and otherwise 640. An empty list gives null, and the
            // camera's default size stays.
            if (best == null
                    || (mFullScreen ? s.width > best.width
                    : Math.abs(s.width - 640) < Math.abs(best.width - 640))) {
                best = s;
            }
        }
        return best;
    }

    public void stopPreview() {
        if (mCamera != null && mPreviewing) {
            mCamera.stopPreview();
        }
        mPreviewing = false;
    }

    public boolean isPreviewing() {
        return mPreviewing;
    }

    public void autofocus() {
        if (mCamera != null && mPreviewing) {
            try {
                // No focus callback is passed. autoFocus throws when focusing fails, and that is
                // only printed.
                mCamera.autoFocus(null);
            } catch (RuntimeException e) {
                e.printStackTrace();
            }
        }
    }

    public void releaseCamera() {
        if (mCamera != null) {
            // Frames are cut off first, so no callback runs on a camera that is being released.
            // Clearing mCamera lets the next startPreview open it again.
            mCamera.setPreviewCallback(null);
            stopPreview();
            mCamera.release();
            mCamera = null;
        }
        mPreviewing = false;
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        startPreview();
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
    }
}
