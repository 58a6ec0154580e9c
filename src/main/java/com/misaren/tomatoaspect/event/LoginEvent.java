/*
 * Wraps a UserInfoDetail as a message object; the field is public, so it can be read or replaced
 * directly or through the accessors.
 */
package com.misaren.tomatoaspect.event;

import com.misaren.tomatoaspect.data.user.UserInfoDetail;

public class LoginEvent {

    public LoginEvent(UserInfoDetail userInfo) {
        this.userInfo = userInfo;
    }

    public UserInfoDetail userInfo;

    public UserInfoDetail getUserInfo() {
        return userInfo;
    }

    public void setUserInfo(UserInfoDetail userInfo) {
        this.userInfo = userInfo;
    }
}
