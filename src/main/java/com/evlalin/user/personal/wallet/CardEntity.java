package com.evlalin.user.personal.wallet;

import java.io.Serializable;
import java.util.List;

/**
 * Reply of the bank card list: a status string plus the cards in data.
 */
public class CardEntity {
    private String status;
    private List<Card> data;

    public String getStatus() {
        return status;
    }

    public List<Card> getData() {
        return data;
    }

    /**
     * Serializable, because the picked card is passed to the withdraw screen in an Intent.
     * b_code is the card number.
     */
    public static class Card implements Serializable {
        private String b_id;
        private String b_bank;
        private String b_code;

        public String getB_id() {
            return b_id;
        }

        public String getB_bank() {
            return b_bank;
        }

        public String getB_code() {
            return b_code;
        }
    }
}
