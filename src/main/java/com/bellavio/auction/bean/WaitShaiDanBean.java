/*
 * An order that can still be reviewed: its order_id, title, thumb, pay_amount, period and
 * create_time, all held as strings with no logic.
 */
package com.bellavio.auction.bean;

public class WaitShaiDanBean {

    /**
     * order_id is the key that ties this row to its order, and it is null when it is never set.
     */
    private String order_id;
    private String title;
    private String thumb;
    /**
     * pay_amount is kept as text, so it must be parsed before any sum.
     */
    private String pay_amount;
    private String period;
    private String create_time;

    public String getOrder_id() {
        return order_id;
    }

    public void setOrder_id(String order_id) {
        this.order_id = order_id;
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

    public String getPay_amount() {
        return pay_amount;
    }

    public void setPay_amount(String pay_amount) {
        this.pay_amount = pay_amount;
    }

    public String getPeriod() {
        return period;
    }

    public void setPeriod(String period) {
        this.period = period;
    }

    public String getCreate_time() {
        return create_time;
    }

    public void setCreate_time(String create_time) {
        this.create_time = create_time;
    }
}
