/*
 * A shared review row with the poster's name and thumb, a title, the content, a creation time and
 * a list of image references. It has no logic.
 */
package com.bellavio.auction.bean;

import java.util.List;

/** A row of its list; its adapter reads the fields. */
public class ShaiDanBean {
    private String name;
    private String thumb;
    private String title;
    private String content;
    private String create_time;
    /**
     * This list is null when it is never set, so a caller must check it before taking its size.
     */
    private List<String> imgs;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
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

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getCreate_time() {
        return create_time;
    }

    public void setCreate_time(String create_time) {
        this.create_time = create_time;
    }

    public List<String> getImgs() {
        return imgs;
    }

    /**
     * The list itself is stored, not a copy, so later changes by the caller show up through
     * getImgs.
     */
    public void setImgs(List<String> imgs) {
        this.imgs = imgs;
    }
}
