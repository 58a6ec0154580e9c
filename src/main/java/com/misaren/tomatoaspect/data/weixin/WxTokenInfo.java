/*
 * Read-only holder of an access token and an openid, both strings without setters.
 */
package com.misaren.tomatoaspect.data.weixin;

public class WxTokenInfo {

    private String access_token;
    private String openid;

    public String getAccess_token() {
        return access_token;
    }

    public String getOpenid() {
        return openid;
    }
}
