/*
 * Holds two independent flags, collected and followed, which start false and change only through
 * their plain setters.
 */
package com.misaren.tomatoaspect.data.wordpress;

public class CollectionState {

    private boolean isCollected;
    private boolean isFollowed;

    public void setIsCollected(boolean isCollected) {
        this.isCollected = isCollected;
    }

    public void setIsFollowed(boolean isFollowed) {
        this.isFollowed = isFollowed;
    }

    public boolean getIsCollected() {
        return isCollected;
    }

    public boolean getIsFollowed() {
        return isFollowed;
    }
}
