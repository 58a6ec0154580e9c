/*
 * Read-only holder of a friends count, an image string and a url string.
 */
package com.misaren.tomatoaspect.data.user;

public class Promotion {

    private int friends;
    private String image;
    private String url;

    public int getFriends() {
        return friends;
    }

    public String getImage() {
        return image;
    }

    public String getUrl() {
        return url;
    }
}
