package com.bellavio.auction.bean;

/** EventBus event: the order at this list position (or -1) has been paid. */
public class PaySucc {

    private final int position;

    public PaySucc(int position) {
        this.position = position;
    }

    public int getPosition() {
        return position;
    }
}
