// Stand-in for the Aliyun VOD short-video upload SDK's upload session: the files to send and the temporary
// credentials the backend gave. The stand-in client reads the two file paths and the security token.
package com.alibaba.sdk.android.vod.upload.session;

import com.alibaba.sdk.android.vod.upload.model.SvideoInfo;

public class VodSessionCreateInfo {
    public String videoPath;
    public String imagePath;
    public String securityToken;

    public static class Builder {
        private final VodSessionCreateInfo info = new VodSessionCreateInfo();

        public Builder setImagePath(String path) {
            info.imagePath = path;
            return this;
        }

        public Builder setVideoPath(String path) {
            info.videoPath = path;
            return this;
        }

        public Builder setAccessKeyId(String id) { return this; }
        public Builder setAccessKeySecret(String secret) { return this; }
        public Builder setSecurityToken(String token) {
            info.securityToken = token;
            return this;
        }

        public Builder setRequestID(String requestId) { return this; }
        public Builder setExpriedTime(String time) { return this; }
        public Builder setIsTranscode(boolean transcode) { return this; }
        public Builder setSvideoInfo(SvideoInfo info) { return this; }
        public Builder setVodHttpClientConfig(VodHttpClientConfig config) { return this; }

        public VodSessionCreateInfo build() {
            return info;
        }
    }
}
