/*
 * Read-only holder of a single avatar string, with no setter.
 */
package com.misaren.tomatoaspect.data.user;

public class ImagePath {

    private String avatar;

    public String getAvatar() {
        return avatar;
    }
}
