/*
 * Holds image compression settings: size limits, output format defaulting to JPEG, gear defaulting
 * to Luban.THIRD_GEAR, and the target folder passed in.
 */
package com.misaren.tomatoaspect.utils.luban;

import android.graphics.Bitmap;

import java.io.File;

public class LubanBuilder {
    //最大宽度
    int maxWidth;
    //最大高度
    int maxHeight;
    //最大质量
    int maxSize;
    //压缩格式
    Bitmap.CompressFormat compressFormat = Bitmap.CompressFormat.JPEG;
    //压缩档次，默认 三挡
    int gear = Luban.THIRD_GEAR;
    /**
     * 目标文件夹
     */
    File cacheDir;

    LubanBuilder(File cacheDir) {
        this.cacheDir = cacheDir;
    }
}
