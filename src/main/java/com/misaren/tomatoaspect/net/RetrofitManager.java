/*
 * The first call builds an OkHttp client with CommonParamsInterceptor and 15-second connect and
 * read timeouts, wraps it in Retrofit with Gson conversion and the RxJava2 call adapter, and
 * caches the Api; later calls return the cached one.
 */
package com.misaren.tomatoaspect.net;

import com.jakewharton.retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;
import com.misaren.tomatoaspect.net.api.Api;

import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * Builds the one Api service on first use. The base URL comes from the "tomatoaspect.api" setting.
 * The call adapter is the one whose HttpException ExceptionUtils recognises.
 */
public class RetrofitManager {

    private static final String BASE_URL_SETTING = "tomatoaspect.api";
    private static final String DEFAULT_BASE_URL = "https://api.app.example/api/";

    private static Api mWordPressService;

    /**
     * Synchronized so that two threads making the first call at once can't build two services.
     */
    public static synchronized Api getWordPressService() {
        if (mWordPressService == null) {
            OkHttpClient client = new OkHttpClient.Builder()
                    .addInterceptor(new CommonParamsInterceptor())
                    .connectTimeout(15, TimeUnit.SECONDS)
                    .readTimeout(15, TimeUnit.SECONDS)
                    .build();
            // The base URL setting is read only once, because later calls reuse the service;
            // Retrofit rejects a base URL whose path doesn't end in a slash.
            mWordPressService = new Retrofit.Builder()
                    .baseUrl(System.getProperty(BASE_URL_SETTING, DEFAULT_BASE_URL))
                    .client(client)
                    .addConverterFactory(GsonConverterFactory.create())
                    .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                    .build()
                    .create(Api.class);
        }
        return mWordPressService;
    }
}
