package com.evlalin.user.util.portraitcombine;

/**
 * Where one member's tile sits in the combined group portrait, in pixels.
 */
public class BitmapBean {
    private float x;
    private float y;
    private float width;
    private float height;

    public BitmapBean(float x, float y, float width, float height) {
        this.x = x;
        this.y = y;
        this.width = width;
        this.height = height;
    }

    public float getX() {
        return x;
    }

    public float getY() {
        return y;
    }

    public float getWidth() {
        return width;
    }

    public float getHeight() {
        return height;
    }
}
