/*
 * Serializable holder for one album entry: an id, an image string, add and delete flags, a
 * handling status, a source, and a width and height. Each field is read and written through plain
 * getters and setters.
 */
package com.evlalin.user.discover.release;

import java.io.Serializable;

/**
 * 发布的相册实体类
 */

public class ItemAlbum implements Serializable {
    String id;
    String img;
    boolean isAdd;
    boolean isDelete;
    String handleStatus;//处理状态
    String source; //相片来自
    int width;
    int height;

    public ItemAlbum() {
    }

    /**
     * Sets the handling status and leaves isDelete false. Width and height stay 0 until their
     * setters are called.
     */
    public ItemAlbum(String id, String img, boolean isAdd, String handleStatus, String source) {
        this.id = id;
        this.img = img;
        this.isAdd = isAdd;
        this.handleStatus = handleStatus;
        this.source = source;
    }

    /**
     * Sets isDelete instead of handleStatus, which stays null. Width and height again default to
     * 0.
     */
    public ItemAlbum(String id, String img, boolean isAdd, boolean isDelete, String source) {
        this.id = id;
        this.img = img;
        this.isAdd = isAdd;
        this.isDelete = isDelete;
        this.source = source;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getImg() {
        return img;
    }

    public void setImg(String img) {
        this.img = img;
    }

    public int getWidth() {
        return width;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    public int getHeight() {
        return height;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    public boolean isAdd() {
        return isAdd;
    }

    /**
     * This setter is named setIsAdd, while its getter is isAdd().
     */
    public void setIsAdd(boolean add) {
        isAdd = add;
    }

    public boolean isDelete() {
        return isDelete;
    }

    public void setDelete(boolean delete) {
        isDelete = delete;
    }

    public String getHandleStatus() {
        return handleStatus;
    }

    public void setHandleStatus(String handleStatus) {
        this.handleStatus = handleStatus;
    }

    public String getSource() {
        return source;
    }

    public void setSource(String source) {
        this.source = source;
    }
}
