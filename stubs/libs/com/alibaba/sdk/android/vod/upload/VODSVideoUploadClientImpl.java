// Stand-in for the Aliyun VOD short-video upload SDK's client. The vendor's video service can't be reached
// here; the replacement backend plays it: the client sends the video and its cover with the session's security
// token to "vod/upload" under the app's server (the setting app.base_url, else AppConfig.BASE_URL, as the app's
// own requests go), and hands the video id and cover URL that service gives back to the callback. Failures go to onUploadFailed. Callbacks run on
// the main thread.
package com.alibaba.sdk.android.vod.upload;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.alibaba.sdk.android.vod.upload.session.VodSessionCreateInfo;
import com.evlalin.user.util.AppConfig;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.File;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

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
                try {
                    File video = new File(String.valueOf(info.videoPath));
                    File image = new File(String.valueOf(info.imagePath));
                    if (!video.isFile()) {
                        throw new IllegalStateException("no video file " + video);
                    }
                    MultipartBody.Builder body = new MultipartBody.Builder().setType(MultipartBody.FORM)
                            .addFormDataPart("token", String.valueOf(info.securityToken))
                            .addFormDataPart("video", video.getName(),
                                    RequestBody.create(MediaType.parse("video/mp4"), video));
                    if (image.isFile()) {
                        body.addFormDataPart("image", image.getName(),
                                RequestBody.create(MediaType.parse("image/jpeg"), image));
                    }
                    final long total = video.length() + (image.isFile() ? image.length() : 0);
                    Request request = new Request.Builder()
                            .url(System.getProperty("app.base_url", AppConfig.BASE_URL) + "vod/upload")
                            .post(body.build()).build();
                    try (Response response = new OkHttpClient().newCall(request).execute()) {
                        JsonObject reply = new JsonParser().parse(response.body().string()).getAsJsonObject();
                        if (!"success".equals(reply.get("status").getAsString())) {
                            throw new IllegalStateException(reply.get("data").toString());
                        }
                        final JsonObject data = reply.getAsJsonObject("data");
                        post(new Runnable() {
                            public void run() {
                                // Progress is reported here only once, as total of total, just
                                // before success; the SDK's client reports progress while the
                                // upload runs.
                                callback.onUploadProgress(total, total);
                                callback.onUploadSucceed(data.get("videoId").getAsString(), data.get("imageUrl").getAsString());
                            }
                        });
                    }
                } catch (final Exception e) {
                    post(new Runnable() {
                        public void run() { callback.onUploadFailed("UploadFailed", String.valueOf(e.getMessage())); }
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

    /**
     * Token refresh, resume and pause do nothing here, so a started upload runs on to success or
     * failure; the SDK's client acts on these calls.
     */
    @Override
    public void refreshSTSToken(String accessKeyId, String accessKeySecret, String securityToken, String expriedTime) {
    }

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
