/*
 * Holds a response made of a status string and a data object whose one field is a money amount
 * kept as a string; RP is a non-static inner class, so each instance belongs to an enclosing
 * entity.
 */
package com.evlalin.user.nearby.redpacket;

public class RPGrabEntity {
    String status;
    RP data;

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public RP getData() {
        return data;
    }

    public void setData(RP data) {
        this.data = data;
    }

    public class RP{
        String money;

        public String getMoney() {
            return money;
        }

        public void setMoney(String money) {
            this.money = money;
        }
    }
}
