/*
 * Serializable bean for one label. Its id, title and type strings come from the server, and it has
 * two screen flags. selected and hidden start false and change only through their setters.
 * InfoLabelAdapter reads them to choose the chip style and whether the chip is shown.
 */
package com.evlalin.user.personal.info;

import java.io.Serializable;

/**
 * A profile label (help, character or hobby) from the server, with its state on screen.
 */
public class InfoLabel implements Serializable {

    private String cate_id;
    private String cate_title;
    private String cate_type;
    /**
     * Affects only how the chip looks; nothing here limits how many labels are selected.
     */
    private boolean selected;
    private boolean hidden;

    public String getCate_id() {
        return cate_id;
    }

    public void setCate_id(String cate_id) {
        this.cate_id = cate_id;
    }

    public String getCate_title() {
        return cate_title;
    }

    public void setCate_title(String cate_title) {
        this.cate_title = cate_title;
    }

    public String getCate_type() {
        return cate_type;
    }

    public void setCate_type(String cate_type) {
        this.cate_type = cate_type;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public boolean isHidden() {
        return hidden;
    }

    public void setHidden(boolean hidden) {
        this.hidden = hidden;
    }
}
