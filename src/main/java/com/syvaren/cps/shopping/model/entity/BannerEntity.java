/*
 * Read-only banner record with getters only; target is a String for both urlTypes, so a news id
 * must be parsed to an int before ApiService.newsDetail can take it.
 */
package com.syvaren.cps.shopping.model.entity;

/**
 * A home banner. urlType 1 opens target as a web page, 3 opens the news whose id is target.
 */
public class BannerEntity {
    private String imageUrl;
    private int urlType;
    private String title;
    private String target;

    public String getImageUrl() {
        return imageUrl;
    }

    public int getUrlType() {
        return urlType;
    }

    public String getTitle() {
        return title;
    }

    public String getTarget() {
        return target;
    }
}
