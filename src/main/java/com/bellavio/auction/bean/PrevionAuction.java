/*
 * A past auction result: the winner's name, thumb and city, plus the prices, discount, period and
 * create_time. Every field is a string and there is no logic. A caller must parse market_price,
 * total_amount and discount before comparing them or doing any arithmetic.
 */
package com.bellavio.auction.bean;

public class PrevionAuction {

    private String create_time;
    /**
     * Holds the winner's image reference; it is null when it is never set.
     */
    private String member_thumb;
    private String name;
    /**
     * market_price and total_amount are both strings, so working out a saving means parsing both.
     */
    private String market_price;
    private String city;
    private String total_amount;
    private String discount;
    /**
     * period is kept as text, just like the other bean classes hold it.
     */
    private String period;

    public String getCreate_time() {
        return create_time;
    }

    public void setCreate_time(String create_time) {
        this.create_time = create_time;
    }

    public String getMember_thumb() {
        return member_thumb;
    }

    public void setMember_thumb(String member_thumb) {
        this.member_thumb = member_thumb;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getMarket_price() {
        return market_price;
    }

    public void setMarket_price(String market_price) {
        this.market_price = market_price;
    }

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public String getTotal_amount() {
        return total_amount;
    }

    public void setTotal_amount(String total_amount) {
        this.total_amount = total_amount;
    }

    public String getDiscount() {
        return discount;
    }

    public void setDiscount(String discount) {
        this.discount = discount;
    }

    public String getPeriod() {
        return period;
    }

    public void setPeriod(String period) {
        this.period = period;
    }
}
