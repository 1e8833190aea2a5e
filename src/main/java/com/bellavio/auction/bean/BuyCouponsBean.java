/*
 * A coupon purchase option: id, price and coin, all held as strings, with no parsing or checks.
 */
package com.bellavio.auction.bean;

public class BuyCouponsBean {

    private String id;
    private String price;
    private String coin;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getPrice() {
        return price;
    }

    public void setPrice(String price) {
        this.price = price;
    }

    public String getCoin() {
        return coin;
    }

    public void setCoin(String coin) {
        this.coin = coin;
    }
}
