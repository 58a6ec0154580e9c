/*
 * Wraps PreferencesHelper with fixed keys to persist user details, first-run flags, the last day
 * several prompts were shown, the update-dialog version and a cached article list. Day values come
 * from TimeUtils.getNowadays() and are stored as strings; each getter falls back to the same fixed
 * default string when nothing is saved. User details live both in MainApp and in preferences, so
 * saveUserMsg and removeUserInfo update both places together.
 */
package com.misaren.tomatoaspect.utils.app;

import com.misaren.tomatoaspect.MainApp;
import com.misaren.tomatoaspect.data.user.UserInfoDetail;
import com.misaren.tomatoaspect.data.wordpress.PostsBean;
import com.misaren.tomatoaspect.utils.PreferencesHelper;
import com.misaren.tomatoaspect.utils.TimeUtils;

import java.util.List;

public class StorageHelper {
    //存储用户详情信息
    public static void saveUserMsg(UserInfoDetail info) {
        MainApp.setUserInfo(info);
        // The key is the class's simple name, so renaming UserInfoDetail would leave previously
        // saved data under the old key.
        PreferencesHelper.getInstance().putObject(UserInfoDetail.class.getSimpleName(), info);
    }

    //获取用户信息
    public static UserInfoDetail getUserMsg() {
        // Reads only from preferences, not from the copy held by MainApp.
        return PreferencesHelper.getInstance().getObject(UserInfoDetail.class.getSimpleName(), UserInfoDetail.class);
    }

    //移除用户信息
    public static void removeUserInfo() {
        MainApp.setUserInfo(null);
        PreferencesHelper.getInstance().remove(UserInfoDetail.class.getSimpleName());
        // Logging out also drops the saved "nowDay", so getNowDay returns its default until
        // saveNowDay runs again. The other day keys are kept.
        PreferencesHelper.getInstance().remove("nowDay");
    }

    public static boolean isFirstOpen() {
        // Reads true until something writes false under "firstOpen".
        return PreferencesHelper.getInstance().getBoolean("firstOpen", true);
    }

    //是否需要第一次使用引导
    public static boolean isFirstEasyGuide() {
        // Returns true until saveFirstEasyGuide stores false under the same key.
        return PreferencesHelper.getInstance().getBoolean("isFirstEasyGuide", true);
    }

    public static void saveFirstEasyGuide() {
        PreferencesHelper.getInstance().putBoolean("isFirstEasyGuide", false);
    }


    //保存当前时间
    public static void saveNowDay() {
        String time = TimeUtils.getNowadays();
        PreferencesHelper.getInstance().putString("nowDay", time);
    }

    //获取上次进入当前App时间
    public static String getNowDay() {
        // Returns the day stored by saveNowDay, or the fixed default string when none was saved.
        return PreferencesHelper.getInstance().getString("nowDay", "2017-04-14");
    }


    //保存我的消息申请
    public static void saveNowDayMine() {
        String time = TimeUtils.getNowadays();
        PreferencesHelper.getInstance().putString("nowDayMine", time);
    }

    //获取上次申请我的消息详情
    public static String getNowDayMine() {
        // Paired with saveNowDayMine through the "nowDayMine" key, with the same default as
        // getNowDay.
        return PreferencesHelper.getInstance().getString("nowDayMine", "2017-04-14");
    }


    //保存上次游戏提示
    public static void saveGame() {
        String time = TimeUtils.getNowadays();
        PreferencesHelper.getInstance().putString("game", time);
    }

    //获取上次游戏提示
    public static String getGame() {
        // Paired with saveGame through the "game" key.
        return PreferencesHelper.getInstance().getString("game", "2017-04-14");
    }


    //保存登录引导时间
    public static void saveLoginGuide() {
        String time = TimeUtils.getNowadays();
        PreferencesHelper.getInstance().putString("loginGuide", time);
    }

    //获取登录引导时间
    public static String getloginGuide() {
        // Paired with saveLoginGuide through the "loginGuide" key.
        return PreferencesHelper.getInstance().getString("loginGuide", "2017-04-14");
    }


    /**
     * 是否点击了以后不再提醒
     */
    public static String isShowUpdateDialog() {
        // Despite the boolean-sounding name, this returns the version name stored by
        // saveShowUpdateDialog, or the default when nothing was saved.
        return PreferencesHelper.getInstance().getString("isShowUpdateDialog", "");
    }

    /**
     * 保存版本信息
     */
    public static void saveShowUpdateDialog(String versionName) {
        PreferencesHelper.getInstance().putString("isShowUpdateDialog", versionName);
    }

    /**
     * 获取 IM 计数
     */
    public static int getCount() {
        // No method in this class writes "ImCount", so the value stays at the default of 0 until
        // that key is set.
        return PreferencesHelper.getInstance().getInt("ImCount", 0);
    }

    //第一次开启红点
    public static boolean isFirstOpenRed() {
        // The red-dot and dialog flags each read true until their matching save method stores
        // false under the same key.
        return new PreferencesHelper().getBoolean("firstOpenRed", true);
    }

    //第一次开启弹窗
    public static boolean isFirstOpenDialog() {
        return new PreferencesHelper().getBoolean("isFirstOpenDialog", true);
    }

    //保存已经开启过红点记录
    public static void saveOpenRecordRed() {
        new PreferencesHelper().putBoolean("firstOpenRed", false);
    }

    //保存已经开启过弹窗
    public static void saveOpenDialog() {
        new PreferencesHelper().putBoolean("isFirstOpenDialog", false);
    }

    //保存文章列表
    public static void savePostList(List<PostsBean> list) {
        // The list is written twice: null under "postList" first, then the new list.
        new PreferencesHelper().setDataList("postList", null);
        new PreferencesHelper().setDataList("postList", list);
    }

    //获取文章列表
    public static List<PostsBean> getPostList() {
        // Reads the same "postList" key that savePostList writes.
        return PreferencesHelper.getInstance().getDataList("postList");
    }


}
