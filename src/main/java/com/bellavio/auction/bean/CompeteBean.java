/*
 * A plain record of one bidding entry. It has three int fields and the rest are strings, and there
 * is no logic beyond the getters and setters. Because the numbers are held as strings, a caller
 * must parse price, discount or click_num before doing any arithmetic.
 */
package com.bellavio.auction.bean;

public class CompeteBean {

    private String type;
    /**
     * is_sunburn, process and nobyed_flag are ints that default to 0 when they are never set. That
     * means 0 cannot be told apart from a missing value.
     */
    private int is_sunburn;
    /**
     * The click count is kept as a string, so it must be parsed before any sum.
     */
    private String click_num;
    private String discount;
    private int process;
    private int nobyed_flag;
    private String deal_name;
    /**
     * Kept as a string; it must be parsed before it is added to a balance.
     */
    private String return_free_coin;
    private String thumb;
    private String title;
    private String price;
    /**
     * time is held as text and is never parsed here.
     */
    private String time;
    /**
     * The entry carries both an auction_id and an order_id. Either one can be null when the source
     * has no value for it.
     */
    private String auction_id;
    private String order_id;
    private String period;

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public int getIs_sunburn() {
        return is_sunburn;
    }

    public void setIs_sunburn(int is_sunburn) {
        this.is_sunburn = is_sunburn;
    }

    public String getClick_num() {
        return click_num;
    }

    public void setClick_num(String click_num) {
        this.click_num = click_num;
    }

    public String getDiscount() {
        return discount;
    }

    public void setDiscount(String discount) {
        this.discount = discount;
    }

    public int getProcess() {
        return process;
    }

    public void setProcess(int process) {
        this.process = process;
    }

    public int getNobyed_flag() {
        return nobyed_flag;
    }

    public void setNobyed_flag(int nobyed_flag) {
        this.nobyed_flag = nobyed_flag;
    }

    public String getDeal_name() {
        return deal_name;
    }

    public void setDeal_name(String deal_name) {
        this.deal_name = deal_name;
    }

    public String getReturn_free_coin() {
        return return_free_coin;
    }

    public void setReturn_free_coin(String return_free_coin) {
        this.return_free_coin = return_free_coin;
    }

    public String getThumb() {
        return thumb;
    }

    public void setThumb(String thumb) {
        this.thumb = thumb;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getPrice() {
        return price;
    }

    public void setPrice(String price) {
        this.price = price;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public String getAuction_id() {
        return auction_id;
    }

    public void setAuction_id(String auction_id) {
        this.auction_id = auction_id;
    }

    public String getOrder_id() {
        return order_id;
    }

    public void setOrder_id(String order_id) {
        this.order_id = order_id;
    }

    public String getPeriod() {
        return period;
    }

    public void setPeriod(String period) {
        this.period = period;
    }
}
