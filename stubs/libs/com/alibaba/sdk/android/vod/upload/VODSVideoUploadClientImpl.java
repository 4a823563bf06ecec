// Stand-in for the Aliyun VOD short-video upload SDK's client. The vendor's video service can't be reached
// here, so nothing is sent: the client reads the video file on a worker thread, reporting progress, and gives
// back a video id derived from the file's content (the hex MD5 of its bytes) and the cover image as
// a file URL. A missing or unreadable video is reported through onUploadFailed. Callbacks run on the main thread.
package com.alibaba.sdk.android.vod.upload;

import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import com.alibaba.sdk.android.vod.upload.session.VodSessionCreateInfo;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class VODSVideoUploadClientImpl implements VODSVideoUploadClient {
    private final Handler handler = new Handler(Looper.getMainLooper());
    private volatile boolean released;

    public VODSVideoUploadClientImpl(Context context) {
    }

    @Override
    public void init() {
        released = false;
    }

    @Override
    public void uploadWithVideoAndImg(final VodSessionCreateInfo info, final VODSVideoUploadCallback callback) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                File video = new File(String.valueOf(info.videoPath));
                final long total = video.length();
                try (InputStream in = new FileInputStream(video)) {
                    MessageDigest md5 = MessageDigest.getInstance("MD5");
                    byte[] buf = new byte[64 * 1024];
                    long done = 0;
                    for (int n; (n = in.read(buf)) > 0 && !released; ) {
                        md5.update(buf, 0, n);
                        done += n;
                        final long uploaded = done;
                        post(new Runnable() {
                            public void run() { callback.onUploadProgress(uploaded, total); }
                        });
                    }
                    final String videoId = String.format("%032x", new BigInteger(1, md5.digest()));
                    File image = new File(String.valueOf(info.imagePath));
                    final String imageUrl = image.isFile() ? Uri.fromFile(image).toString() : "";
                    post(new Runnable() {
                        public void run() { callback.onUploadSucceed(videoId, imageUrl); }
                    });
                } catch (final IOException | NoSuchAlgorithmException e) {
                    post(new Runnable() {
                        public void run() { callback.onUploadFailed("FileNotExist", e.getMessage()); }
                    });
                }
            }
        }).start();
    }

    private void post(final Runnable r) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (!released) {
                    r.run();
                }
            }
        });
    }

    @Override
    public void refreshSTSToken(String accessKeyId, String accessKeySecret, String securityToken, String expriedTime) {
    }

    /** Nothing goes over a network, so there is nothing to hold back or take up again. */
    @Override
    public void resume() {
    }

    @Override
    public void pause() {
    }

    @Override
    public void release() {
        released = true;
    }
}
