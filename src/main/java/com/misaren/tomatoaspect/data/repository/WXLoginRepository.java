/*
 * Starts the WeChat login flow and turns an authorization code into the user's WeChat profile.
 * requestWxLogin sends an authorization request through the shared IWXAPI instance.
 * getWxAccessToken takes a code and makes two chained network calls: the first exchanges the code
 * for a token, and the second uses that token to fetch the profile.
 */
package com.misaren.tomatoaspect.data.repository;

import com.misaren.tomatoaspect.MainApp;
import com.misaren.tomatoaspect.data.weixin.WXUserInfo;
import com.misaren.tomatoaspect.data.weixin.WxTokenInfo;
import com.misaren.tomatoaspect.net.RetrofitManager;
import com.misaren.tomatoaspect.utils.ToastUtils;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;

import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

public class WXLoginRepository {

    /**
     * 微信请求视图登录
     */
    public static void requestWxLogin() {
        IWXAPI api = MainApp.getWxapi();
        // The installed client is checked first; without it no request is sent and only a toast is
        // shown.
        if (!api.isWXAppInstalled()) {
            ToastUtils.show("您还未安装微信客户端");
            return;
        }
        SendAuth.Req req = new SendAuth.Req();
        // The scope asks for permission to read the user's profile, and the state string travels
        // with the request.
        req.scope = "snsapi_userinfo";
        req.state = "car";
        api.sendReq(req);
    }

    /**
     * Both network calls run on the IO scheduler and their result is delivered on the Android main
     * thread, so subscribers can touch views directly.
     */
    public static Observable<WXUserInfo> getWxAccessToken(String code){
        return RetrofitManager.getWordPressService().getWxAccessToken("YOUR_WX_APP_ID","YOUR_WX_APP_SECRET",code)
                .flatMap(new Function<WxTokenInfo, ObservableSource<WXUserInfo>>() {
                    @Override
                    public ObservableSource<WXUserInfo> apply(WxTokenInfo wxTokenInfo) {
                        // The token response's access token and openid select whose profile is
                        // fetched, so the stream emits user info rather than the token itself.
                        return RetrofitManager.getWordPressService().getWxUserInfo(wxTokenInfo.getAccess_token(),wxTokenInfo.getOpenid());
                    }
                }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread());
    }

}
