/*
 * Maps a pinyin string to its index heading: a leading ASCII letter gives that letter upper-cased,
 * so "beijing" gives "B"; a leading "1" gives "热门"; empty input, "0" or any other first character
 * gives "定位".
 */
package com.misaren.tomatoaspect.utils;

import android.text.TextUtils;

import java.util.regex.Pattern;

public class PinyinUtils {
    /**
     * 拼音转为首字母
     */
    public static String getFirstLetter(String pinyin) {
        if (TextUtils.isEmpty(pinyin)) return "定位";
        String c = pinyin.substring(0, 1);
        Pattern p = Pattern.compile("^[A-Za-z]+$");
        boolean b = p.matcher(c).matches();
        if (b) {
            return c.toUpperCase();
        } else {
            if ("0".equals(c)) return "定位";
            if ("1".equals(c)) return "热门";
            return "定位";
        }
    }
}
