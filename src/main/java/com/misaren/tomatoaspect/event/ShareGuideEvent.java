/*
 * Message object carrying one integer item id, which is given at construction and can be read or
 * replaced through its accessors.
 */
package com.misaren.tomatoaspect.event;

public class ShareGuideEvent {

    private int currentItemId;

    public ShareGuideEvent(int currentItemId) {
        this.currentItemId = currentItemId;
    }

    public int getCurrentItemId() {
        return currentItemId;
    }

    public void setCurrentItemId(int currentItemId) {
        this.currentItemId = currentItemId;
    }
}
