package com.bellavio.auction.bean;

/** A commission: what an invitee (name) brought in. */
public class CommissionInfoBean extends IntegralBean {
    private String name;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
}
