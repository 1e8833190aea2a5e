/*
 * One account record with its create_time, type and amount. All three are strings, so type is
 * matched as text and amount is parsed by the caller.
 */
package com.bellavio.auction.bean;

public class ZichanguanliBean {

    private String create_time;
    private String type;
    private String amount;

    public String getCreate_time() {
        return create_time;
    }

    public void setCreate_time(String create_time) {
        this.create_time = create_time;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getAmount() {
        return amount;
    }

    public void setAmount(String amount) {
        this.amount = amount;
    }
}
