/*
 * Pairs the server's fields for an auction row, reached through getters and setters, with fields
 * kept only for the screen. startAt and endAt have no accessors and are read and written directly.
 * The three long fields default to 0 when they are never set, so a 0 means no value arrived rather
 * than a real time.
 */
package com.bellavio.auction.bean;

/** An auction row. check is the row's selection on screen, not a server key. */
public class ClassRightBean {

    private String auction_id;
    /**
     * The accessors for this field are named is_check and set_check, and they read and write it
     * directly.
     */
    private boolean check;
    private String title;
    private String thumb;
    /**
     * The price is kept as a string, so it must be parsed before any sum.
     */
    private String current_price;
    private String period;
    /**
     * active_time, expire and now_time are raw longs, and nothing here converts them into the
     * elapsed-second clock used by startAt and endAt.
     */
    private long active_time;
    private long expire;
    private long now_time;
    /** The list's own clock (elapsed seconds) when the period opens and when its countdown ends. */
    public long startAt, endAt;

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

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getThumb() {
        return thumb;
    }

    public void setThumb(String thumb) {
        this.thumb = thumb;
    }

    public String getCurrent_price() {
        return current_price;
    }

    public void setCurrent_price(String current_price) {
        this.current_price = current_price;
    }

    public String getPeriod() {
        return period;
    }

    public void setPeriod(String period) {
        this.period = period;
    }

    public long getActive_time() {
        return active_time;
    }

    public void setActive_time(long active_time) {
        this.active_time = active_time;
    }

    public long getExpire() {
        return expire;
    }

    public void setExpire(long expire) {
        this.expire = expire;
    }

    public long getNow_time() {
        return now_time;
    }

    public void setNow_time(long now_time) {
        this.now_time = now_time;
    }
}
