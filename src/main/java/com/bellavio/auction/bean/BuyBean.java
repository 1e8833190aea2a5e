/*
 * Holds the balances and two option lists of the coin shop. The Money and PayInfo rows each carry
 * a check flag that marks the current choice. The flag can be changed with setCheck, while every
 * other field has only a getter.
 */
package com.bellavio.auction.bean;

import java.io.Serializable;
import java.util.List;

/** The coin shop's offer (read by Gson: the fields carry the JSON keys' names). */
public class BuyBean implements Serializable {

    private int coin;
    private int free_coin;
    private int score;
    /**
     * Stays null when the answer has no money list, so callers must check it before iterating.
     */
    private List<Money> money;
    /**
     * Like money, this stays null when the answer has no pay_info list.
     */
    private List<PayInfo> pay_info;

    public int getCoin() {
        return coin;
    }

    public int getFree_coin() {
        return free_coin;
    }

    public int getScore() {
        return score;
    }

    public List<Money> getMoney() {
        return money;
    }

    public List<PayInfo> getPay_info() {
        return pay_info;
    }

    /** One amount on offer; check marks the chosen one. */
    public static class Money implements Serializable {

        private String id;
        /**
         * The price and score values are kept as strings, so they must be parsed before any sum or
         * comparison.
         */
        private String price;
        private String score;
        private String get_coin;
        /**
         * Stays false unless the answer carries a check key or setCheck sets it. Nothing here
         * keeps a single row checked, so the caller must clear the other rows.
         */
        private boolean check;

        public String getId() {
            return id;
        }

        public String getPrice() {
            return price;
        }

        public String getScore() {
            return score;
        }

        public String getGet_coin() {
            return get_coin;
        }

        public boolean isCheck() {
            return check;
        }

        public void setCheck(boolean check) {
            this.check = check;
        }
    }

    /** One way to pay; check marks the chosen one. */
    public static class PayInfo implements Serializable {

        private String name;
        /**
         * Works the same as Money.check: nothing here clears the other rows, so the caller must do
         * it.
         */
        private boolean check;

        public String getName() {
            return name;
        }

        public boolean isCheck() {
            return check;
        }

        public void setCheck(boolean check) {
            this.check = check;
        }
    }
}
