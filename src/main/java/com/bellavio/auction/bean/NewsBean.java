package com.bellavio.auction.bean;

/** A row of its list; its adapter reads the fields. */
public class NewsBean {
}
