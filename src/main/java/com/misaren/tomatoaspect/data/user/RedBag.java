/*
 * Read-only holder of an image string and a url string.
 */
package com.misaren.tomatoaspect.data.user;

public class RedBag {

    private String image;
    private String url;

    public String getImage() {
        return image;
    }

    public String getUrl() {
        return url;
    }
}
