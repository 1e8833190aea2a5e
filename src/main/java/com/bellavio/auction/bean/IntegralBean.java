/*
 * Holds the amount, remark and creation time, all as strings. CommissionInfoBean extends this
 * class and adds name, so any change to these fields reaches both lists.
 */
package com.bellavio.auction.bean;

/** A row of its list; its adapter reads the fields. */
public class IntegralBean {
    /**
     * The sign and format of the amount are whatever the source gives, because it is never parsed
     * here.
     */
    private String amount;
    private String remark;
    private String create_time;

    public String getAmount() {
        return amount;
    }

    public void setAmount(String amount) {
        this.amount = amount;
    }

    public String getRemark() {
        return remark;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    public String getCreate_time() {
        return create_time;
    }

    public void setCreate_time(String create_time) {
        this.create_time = create_time;
    }
}
