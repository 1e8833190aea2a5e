package com.bellavio.auction.bean;

/** An auction row. check is the row's selection on screen, not a server key. */
public class ClassRightBean {

    private String auction_id;
    private boolean check;

    public String getAuction_id() {
        return auction_id;
    }

    public void setAuction_id(String auction_id) {
        this.auction_id = auction_id;
    }

    public boolean is_check() {
        return check;
    }

    public void set_check(boolean check) {
        this.check = check;
    }
}
