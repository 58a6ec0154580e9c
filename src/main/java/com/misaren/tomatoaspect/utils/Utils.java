/*
 * Mixes login-state helpers with small device and string utilities. Login state is whether MainApp
 * holds user info. loginIfNeed opens LoginActivity when that info is missing, and logout clears
 * the stored info and then broadcasts a LogoutEvent on RxBus. The other methods hide the keyboard,
 * convert dp to pixels, read telephony identifiers with empty-string fallbacks, and compute MD5
 * hex digests.
 */
package com.misaren.tomatoaspect.utils;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Resources;
import android.telephony.TelephonyManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import com.misaren.tomatoaspect.MainApp;
import com.misaren.tomatoaspect.activity.account.LoginActivity;
import com.misaren.tomatoaspect.event.LogoutEvent;
import com.misaren.tomatoaspect.utils.app.StorageHelper;

import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class Utils {

    /**
     * 是否已登录：内存里有用户信息
     */
    public static boolean isLogin() {
        return MainApp.getUserInfo() != null;
    }

    /**
     * 未登录时打开登录页并返回 true；已登录返回 false。context 须是 Activity（LoginActivity.start 要求）
     */
    public static boolean loginIfNeed(Context context) {
        // The return value tells the caller whether to stop its own action because the login
        // screen was opened instead.
        if (isLogin()) {
            return false;
        }
        LoginActivity.start(context);
        return true;
    }

    /**
     * 退出登录：清除用户信息并通知各页面
     */
    public static void logout(boolean showToast) {
        StorageHelper.removeUserInfo();
        // The event is posted after the removal, so subscribers reacting to LogoutEvent run once
        // the user info has been removed.
        RxBus.post(new LogoutEvent(showToast));
    }

    public static void closeKeybord(EditText editText, Context context) {
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.hideSoftInputFromWindow(editText.getWindowToken(), 0);
        }
    }

    public static int dip2px(float dpValue) {
        // Uses the system display density, not the context's. Adding 0.5 rounds to the nearest
        // pixel: 10dp at density 2.75 is 27.5 + 0.5, which gives 28 px.
        return (int) (dpValue * Resources.getSystem().getDisplayMetrics().density + 0.5f);
    }

    /**
     * 设备 IMEI，拿不到（无权限或系统不给）时为空串
     */
    @SuppressLint({"MissingPermission", "HardwareIds"})
    public static String getIMEI(Context context) {
        try {
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            String imei = tm == null ? null : tm.getDeviceId();
            return imei == null ? "" : imei;
        } catch (SecurityException e) {
            return "";
        }
    }

    /**
     * SIM 卡 IMSI，拿不到时为空串
     */
    @SuppressLint({"MissingPermission", "HardwareIds"})
    public static String getIMSI(Context context) {
        try {
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            String imsi = tm == null ? null : tm.getSubscriberId();
            return imsi == null ? "" : imsi;
        } catch (SecurityException e) {
            return "";
        }
    }

    /**
     * 32 位小写十六进制 MD5
     */
    public static String stringMD5(String input) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(input.getBytes("UTF-8"));
            // Signum 1 makes the digest read as a positive number, and %032x pads with leading
            // zeros, so the result is always 32 characters even when the first byte is zero.
            return String.format("%032x", new BigInteger(1, digest));
        } catch (NoSuchAlgorithmException | java.io.UnsupportedEncodingException e) {
            // MD5 and UTF-8 are both required to exist on Java platforms, so these checked
            // exceptions are not expected and are rethrown unchecked.
            throw new IllegalStateException(e);
        }
    }
}
