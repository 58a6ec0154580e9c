/*
 * Message object carrying one boolean that is fixed at construction and can be changed afterwards
 * through setLongBright.
 */
package com.misaren.tomatoaspect.event;

public class LongBrightEvent {

    public LongBrightEvent(boolean isLongBright) {
        this.isLongBright = isLongBright;
    }

    private boolean isLongBright;

    public boolean isLongBright() {
        return isLongBright;
    }

    public void setLongBright(boolean longBright) {
        isLongBright = longBright;
    }
}
