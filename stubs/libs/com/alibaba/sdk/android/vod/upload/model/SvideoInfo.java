// Stand-in for the Aliyun VOD short-video upload SDK's video description (title, description, category).
package com.alibaba.sdk.android.vod.upload.model;

public class SvideoInfo {
    public void setTitle(String title) {
    }

    public void setDesc(String desc) {
    }

    public void setCateId(int cateId) {
    }
}
