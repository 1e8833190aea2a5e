package com.bellavio.auction.bean;

import java.io.Serializable;
import java.util.List;

/** The coin shop's offer (read by Gson: the fields carry the JSON keys' names). */
public class BuyBean implements Serializable {

    private int coin;
    private int free_coin;
    private int score;
    private List<Money> money;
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

        private String get_coin;
        private boolean check;

        public String getGet_coin() {
            return get_coin;
        }

        public void setCheck(boolean check) {
            this.check = check;
        }
    }

    /** One way to pay; check marks the chosen one. */
    public static class PayInfo implements Serializable {

        private boolean check;

        public void setCheck(boolean check) {
            this.check = check;
        }
    }
}
