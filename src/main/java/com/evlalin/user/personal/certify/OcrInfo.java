/*
 * Mutable, serializable holder of values read from an ID card, filled one setter at a time and
 * emptied by clearAll; of its four fields only sex and birthday can be read back through a getter.
 */
package com.evlalin.user.personal.certify;

import java.io.Serializable;

/**
 * What the ID card gave: sex, birthday, address and the card's issuing office.
 */
public class OcrInfo implements Serializable {

    private String sex;
    private String birthday;
    private String address;
    private String fork;

    public String getSex() {
        return sex;
    }

    public void setSex(String sex) {
        this.sex = sex;
    }

    public String getBirthday() {
        return birthday;
    }

    public void setBirthday(String birthday) {
        this.birthday = birthday;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public void setFork(String fork) {
        this.fork = fork;
    }

    /**
     * Sets all four fields to null, so the same object can take the next card without keeping old
     * values.
     */
    public void clearAll() {
        sex = null;
        birthday = null;
        address = null;
        fork = null;
    }
}
