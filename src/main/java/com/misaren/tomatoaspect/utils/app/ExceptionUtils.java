/*
 * Turns server responses and thrown errors into exceptions and short user-facing messages.
 * throwApiCodeException turns any response code other than 200 into an ApiCodeException.
 * getDescription maps a throwable to text by checking, in a fixed order, for null, that API
 * exception, connectivity, and then specific socket, HTTP and JSON exception types. It delegates
 * to the release message table.
 */
package com.misaren.tomatoaspect.utils.app;

import android.accounts.NetworkErrorException;
import android.os.NetworkOnMainThreadException;

import com.google.gson.JsonParseException;
import com.google.gson.JsonSyntaxException;
import com.jakewharton.retrofit2.adapter.rxjava2.HttpException;
import com.misaren.tomatoaspect.MainApp;
import com.misaren.tomatoaspect.net.ApiCodeException;
import com.misaren.tomatoaspect.net.ResponseWrapper;
import com.misaren.tomatoaspect.utils.LogHelper;
import com.misaren.tomatoaspect.utils.NetworkUtils;

import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;

/**
 * 异常处理工具
 */

public class ExceptionUtils {
    /**
     * Code 200 passes silently, while any other code, such as 404 or 500, throws with the
     * response's own code and msg. responseWrapper must be non-null.
     */
    public static void throwApiCodeException(ResponseWrapper responseWrapper) throws ApiCodeException {
        if (responseWrapper.getCode() != 200)
            throw new ApiCodeException(responseWrapper.getCode(), responseWrapper.getMsg());
    }

    public static String getDescription(Throwable throwable) {
        return getDescriptionForRelease(throwable);
    }

    /**
     * Runs the same checks as the release table, but an API error is prefixed with its code, as in
     * "code=401,<msg>". Main-thread network errors also get a more specific text here.
     */
    private static String getDescriptionForDebug(Throwable throwable) {
        LogHelper.e("Throwable", throwable);
        String message = "错误";
        if (throwable == null) {
            message = "错误";
        } else if (throwable instanceof ApiCodeException) {
            ApiCodeException apiCodeException = (ApiCodeException) throwable;
            message = "code=" + apiCodeException.getCode() + "," + apiCodeException.getMessage();
        } else if (!NetworkUtils.isNetworkConnected(MainApp.getInstance())) {
            message = "网络未连接，请打开网络连接后重试~";
        } else if (throwable instanceof UnknownHostException) {
            message = "连接服务器失败~";
        } else if (throwable instanceof SocketTimeoutException) {
            message = "网络超时~";
        } else if (throwable instanceof SocketException || throwable instanceof NetworkErrorException) {
            message = "网络异常~";
        } else if (throwable instanceof HttpException) {
            message = "网络响应异常~";
        } else if (throwable instanceof JsonSyntaxException || throwable instanceof JsonParseException) {
            message = "数据解析错误~";
        } else if (throwable instanceof NetworkOnMainThreadException) {
            message = "出错，在主线程进行了网络请求~";
        } else {
            message = "错误~";
        }
        return message;
    }

    /**
     * Order matters here. ApiCodeException is matched before the connectivity check, so server
     * errors show their own message even when offline. Any other non-null throwable gets the
     * not-connected message whenever NetworkUtils reports no connection, before its type is
     * examined. Unknown types fall through to the generic text, and every call is logged first,
     * including the null case.
     */
    private static String getDescriptionForRelease(Throwable throwable) {
        LogHelper.e("Throwable", throwable);
        String message = "错误";
        if (throwable == null) {
            message = "错误";
        } else if (throwable instanceof ApiCodeException) {
            ApiCodeException apiCodeException = (ApiCodeException) throwable;
            message = apiCodeException.getMessage();
        } else if (!NetworkUtils.isNetworkConnected(MainApp.getInstance())) {
            message = "网络未连接，请打开网络连接后重试~";
        } else if (throwable instanceof UnknownHostException) {
            message = "连接服务器失败~";
        } else if (throwable instanceof SocketTimeoutException) {
            message = "网络超时~";
        } else if (throwable instanceof SocketException || throwable instanceof NetworkErrorException) {
            message = "网络异常~";
        } else if (throwable instanceof HttpException) {
            message = "网络响应异常~";
        } else if (throwable instanceof JsonSyntaxException || throwable instanceof JsonParseException) {
            message = "数据解析错误~";
        } else if (throwable instanceof NetworkOnMainThreadException) {
            message = "网络请求出现问题~";
        } else {
            message = "错误~";
        }
        return message;
    }
}
