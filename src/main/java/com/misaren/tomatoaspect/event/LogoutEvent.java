/*
 * Message object whose showToast flag always ends up holding the constructor argument.
 */
package com.misaren.tomatoaspect.event;

public class LogoutEvent {
    public LogoutEvent(boolean showToast) {
        this.showToast = showToast;
    }

    public boolean showToast = true;
}
