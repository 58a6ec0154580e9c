package com.misaren.tomatoaspect.event;

/**
 * Asks the post list of one type (tab) to refresh.
 */
public class RefreshPostEvent {

    private int type;

    public RefreshPostEvent(int type) {
        this.type = type;
    }

    public int getType() {
        return type;
    }
}
