package com.misaren.tomatoaspect.activity.general;

import android.content.Context;

import com.misaren.tomatoaspect.MainApp;
import com.misaren.tomatoaspect.data.user.UserInfoDetail;
import com.misaren.tomatoaspect.utils.Utils;
import com.tencent.smtt.sdk.CookieManager;
import com.tencent.smtt.sdk.CookieSyncManager;
import com.tencent.smtt.sdk.ValueCallback;

/**
 * Hands the logged-in user to the web pages as cookies: the same uid and sid the app sends with
 * every API call.
 */
public class WebConfig {

    public static void setCookie(Context context, String url) {
        CookieSyncManager.createInstance(context);
        CookieManager cookieManager = CookieManager.getInstance();
        cookieManager.setAcceptCookie(true);
        if (Utils.isLogin()) {
            UserInfoDetail userInfo = MainApp.getUserInfo();
            cookieManager.setCookie(url, "uid=" + userInfo.getId());
            cookieManager.setCookie(url, "sid=" + userInfo.getShare_id());
        }
        cookieManager.flush();
    }

    public static void removeAllCookies(ValueCallback<Boolean> callback) {
        CookieManager.getInstance().removeAllCookies(callback);
    }
}
