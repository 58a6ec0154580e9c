package com.misaren.tomatoaspect.event;

/**
 * Carries the code WeChat returned for a sign-in or bind request.
 */
public class WXLoginEvent {

    private String code;

    public WXLoginEvent(String code) {
        this.code = code;
    }

    public String getCode() {
        return code;
    }
}
