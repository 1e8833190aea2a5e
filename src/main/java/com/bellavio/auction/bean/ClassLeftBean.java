/*
 * A category entry: a numeric cid paired with its display name, held as a plain mutable pair.
 */
package com.bellavio.auction.bean;

public class ClassLeftBean {

    private int cid;
    private String name;

    public int getCid() {
        return cid;
    }

    public void setCid(int cid) {
        this.cid = cid;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
}
