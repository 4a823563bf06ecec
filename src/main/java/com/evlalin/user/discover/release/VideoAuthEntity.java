package com.evlalin.user.discover.release;

/**
 * Reply of the video upload credentials: a status string plus the temporary STS keys in data.
 * The JSON keys of the keys are capitalised, as STS gives them.
 */
public class VideoAuthEntity {
    private String status;
    private VideoAuthModel data;

    public String getStatus() {
        return status;
    }

    public VideoAuthModel getData() {
        return data;
    }

    public static class VideoAuthModel {
        private String AccessKeyId;
        private String AccessKeySecret;
        private String SecurityToken;
        private String Expiration;

        public String getAccessKeyId() {
            return AccessKeyId;
        }

        public String getAccessKeySecret() {
            return AccessKeySecret;
        }

        public String getSecurityToken() {
            return SecurityToken;
        }

        public String getExpiration() {
            return Expiration;
        }
    }
}
