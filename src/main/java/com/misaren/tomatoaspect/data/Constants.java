/*
 * Shared category codes, image base and ad slot id. The image base comes from the tomatoaspect.api
 * system property or its default, cut to the server root, so a path such as /api/ is dropped.
 */
package com.misaren.tomatoaspect.data;

import java.net.URI;

public class Constants {

    /**
     * 推荐（头条）的分类编码；普通分类的编码都比它小
     */
    public static final int RECOMMENDED_ARTICLE = 100;

    /**
     * 推荐视频的分类编码
     */
    public static final int RECOMMENDED_VIDEO = 101;

    /**
     * 服务器图片地址前缀，拼在相对路径前：接口服务器的根（同 RetrofitManager 的地址设置）
     */
    public static final String SERVICE_IMAGE = URI.create(System.getProperty("tomatoaspect.api",
            "https://api.app.example/api/")).resolve("/").toString();

    /**
     * 原生模板广告的广告位 id
     */
    public static String getAdvertisingStyle() {
        return "YOUR_GDT_POS_ID";
    }
}
