/*
 * One ad's title, image and target link, read through getters only; nothing here sets them.
 */
package com.misaren.tomatoaspect.data;

/**
 * 自有广告（getAdvertising 的一项）
 */
public class Advertising {

    private String title;
    private String image;
    private String url;

    public String getTitle() {
        return title;
    }

    public String getImage() {
        return image;
    }

    public String getUrl() {
        return url;
    }
}
