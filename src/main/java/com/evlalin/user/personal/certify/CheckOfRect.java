/*
 * Derives a face-check box from the width and height given to the constructor; each getter
 * recomputes its edge on every call, placing the box in the right part horizontally and around the
 * vertical middle.
 */
package com.evlalin.user.personal.certify;

public class CheckOfRect {
    float idTop = 0;
    float idleft = 0;
    float idRight = 0;
    float idBottom = 0;

    float iPwidth = 0;
    float iPheight = 0;

    public CheckOfRect(float iPwidth, float iPheight) {
        this.iPwidth = iPwidth;
        this.iPheight = iPheight;
    }

    //约束需要检测人脸的区域
    //检测区域上边界 y 坐标
    public float getIdTop() {
        // For width 1000 and height 800, top is 400 - 120 = 280, bottom 400 + 90 = 490, left 580,
        // right 760.
        return 0.5f*iPheight - 0.12f*iPwidth;
    }

    //检测区域左边界 x 坐标
    public float getIdleft() {
        return 0.58f*iPwidth;
    }

    //检测区域右边界 x 坐标
    public float getIdRight() {
        return 0.76f*iPwidth;
    }

    //检测区域下边界 y 坐标
    public float getIdBottom() {
        return 0.5f*iPheight + 0.09f*iPwidth;
    }

}
