/*
 * Holds one channel's display title and its code; both are set only in the constructor and have no
 * setters.
 */
package com.misaren.tomatoaspect.data.user;

/**
 * 频道：标题和分类编码
 */
public class Channe {

    private String title;
    private String titleCode;

    public Channe(String title, String titleCode) {
        this.title = title;
        this.titleCode = titleCode;
    }

    public String getTitle() {
        return title;
    }

    public String getTitleCode() {
        return titleCode;
    }
}
