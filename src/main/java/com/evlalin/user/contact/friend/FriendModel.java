/*
 * Serializable holder for one friend row. It carries the id, avatar and display name, plus
 * firstName, which holds the single index letter that FriendFragment sorts by and the side bar
 * jumps to. It also has list-type, followed and selected fields.
 */
package com.evlalin.user.contact.friend;

import java.io.Serializable;

public class FriendModel implements Serializable{

    private String friendId;
    private String headImg;
    private String name;
    private String firstName; // 首字母姓名
    private String listType; // 列表类型
    boolean isConcerned; //  是否关注过
    private boolean select; // 是否选中



    public FriendModel() {

    }


    /**
     * The letter argument becomes firstName, so PinyinComparator places the row by it; "@" sorts
     * first and "#" sorts last.
     */
    public FriendModel(String id, String img, String name, String letter) {
        setFriendId(id);
        setHeadImg(img);
        setName(name);
        setFirstName(letter);
    }

    public String getFriendId() {
        return friendId;
    }

    public void setFriendId(String friendId) {
        this.friendId = friendId;
    }

    public String getHeadImg() {
        return headImg;
    }

    public void setHeadImg(String headImg) {
        this.headImg = headImg;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getFirstName() {
        return firstName;
    }

    public void setFirstName(String firstName) {
        this.firstName = firstName;
    }

    public String getListType() {
        return listType;
    }

    public void setListType(String listType) {
        this.listType = listType;
    }

    public boolean isConcerned() {
        return isConcerned;
    }

    public void setConcerned(boolean concerned) {
        isConcerned = concerned;
    }

    public boolean isSelect() {
        return select;
    }

    public void setSelect(boolean select) {
        this.select = select;
    }
}
