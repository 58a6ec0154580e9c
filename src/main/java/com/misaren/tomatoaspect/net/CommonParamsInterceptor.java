/*
 * Rewrites outgoing OkHttp requests while the device reports a network connection. It adds a
 * "Connection: close" header and appends platform and version query parameters to each request,
 * plus uid and sid when a user is logged in. When no connection is reported, it prints a stack
 * trace and forwards the request unchanged.
 */
package com.misaren.tomatoaspect.net;

import android.accounts.NetworkErrorException;

import com.misaren.tomatoaspect.MainApp;
import com.misaren.tomatoaspect.data.user.UserInfoDetail;
import com.misaren.tomatoaspect.utils.NetworkUtils;
import com.misaren.tomatoaspect.utils.Utils;

import java.io.IOException;

import okhttp3.HttpUrl;
import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

/**
 * 自定义Inteceptor
 */

public class CommonParamsInterceptor implements Interceptor {

    @Override
    public Response intercept(Chain chain) throws IOException {
        Response response;
        // Connectivity is checked again for every intercepted request, using the application
        // instance.
        if (NetworkUtils.isNetworkConnected(MainApp.getInstance())) {
            Request request = chain.request();
            Request.Builder reqBuilder = request.newBuilder();
            reqBuilder.addHeader("Connection", "close");
            Request newRequest;
            HttpUrl httpUrl;
            //添加公共参数
            if (Utils.isLogin()) {
                // uid comes from the stored user's numeric id as a string, so an id of 42 is sent
                // as uid=42.
                UserInfoDetail userInfo = MainApp.getUserInfo();
                // The parameters are appended after any query parameters the URL already has, in
                // this order.
                httpUrl = request.url().newBuilder()
                        .addQueryParameter("platform", "android")
                        .addQueryParameter("version", "1.1.4")
                        .addQueryParameter("uid", String.valueOf(userInfo.getId()))
                        .addQueryParameter("sid", userInfo.getShare_id())
                        .build();
                reqBuilder.url(httpUrl);
            } else {
                httpUrl = request.url().newBuilder()
                        .addQueryParameter("platform", "android")
                        .addQueryParameter("version", "1.1.4")
                        .build();
                reqBuilder.url(httpUrl);
            }
            newRequest = reqBuilder.build();

            response = chain.proceed(newRequest);
            return response;
        } else {
            // The exception is created and caught here only to log it; the original request then
            // goes on without the added header or parameters.
            try {
                throw new NetworkErrorException("No internet");
            } catch (NetworkErrorException e) {
                e.printStackTrace();
                return chain.proceed(chain.request());
            }
        }
    }
}
