/*
 * Chooses and sets up the device push channel. register fixes the channel to Xiaomi push and
 * registers with it. getPushType falls back to Meizu on Flyme devices only when no type has been
 * set yet. The cached static type then decides whether setAlias binds the logged-in user id to the
 * Xiaomi client, so setAlias has effect only after register or on devices that are not Flyme.
 */
package com.misaren.tomatoaspect.push;

import android.content.Context;
import android.text.TextUtils;

import com.misaren.tomatoaspect.MainApp;
import com.misaren.tomatoaspect.utils.LogHelper;
import com.misaren.tomatoaspect.utils.Utils;
import com.misaren.tomatoaspect.utils.app.AppUtils;
import com.xiaomi.channel.commonutils.logger.LoggerInterface;
import com.xiaomi.mipush.sdk.Logger;
import com.xiaomi.mipush.sdk.MiPushClient;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public class PushManager {

    /**
     * 小米推送
     */
    private static final String MI_APP_ID = "YOUR_MI_APP_ID";
    private static final String MI_APP_KEY = "YOUR_MI_APP_KEY";

    /**
     * 魅族推送
     */
    public static final String MZ_APP_ID = "YOUR_MZ_APP_ID";
    public static final String MZ_APP_KEY = "YOUR_MZ_APP_KEY";

    /**
     * Source retention only: the annotation is gone after compilation, and the string constants
     * are what the code compares against.
     */
    @Retention(RetentionPolicy.SOURCE)
    public @interface PushType {
        String MI = "MI";
        String MZ = "MZ";
        String HW = "HW";
    }

    private static final String TAG = LogHelper.makeLogTag(PushManager.class.getSimpleName());
    private static String mPushType;

    public static String getPushType() {
        if (TextUtils.isEmpty(mPushType)) {
            if (AppUtils.isFlyme()) {
                mPushType = PushType.MZ;
            } else {
                mPushType = PushType.MI;
            }
        }
        return mPushType;
    }

    public static void register(Context context) {

        // Overwrites any type getPushType derived, so after this call the Xiaomi channel is used
        // even on Flyme.
        mPushType = PushType.MI;
        registerMiPush(context);
    }


    /**
     * 注册小米推送
     *
     * @param context 应用上下文
     */
    private static void registerMiPush(Context context) {

        // The SDK registration runs only in the main process, but the logger below is installed in
        // every process that calls this.
        if (AppUtils.isInMainProcess(context)) {
            MiPushClient.registerPush(context, MI_APP_ID, MI_APP_KEY);
        }

        LoggerInterface newLogger = new LoggerInterface() {

            @Override
            public void setTag(String tag) {

            }

            @Override
            public void log(String content, Throwable t) {
                LogHelper.e(TAG, "newLogger==" + t);
            }

            @Override
            public void log(String content) {
                LogHelper.i(TAG, content);

            }
        };

        Logger.setLogger(context, newLogger);
        // SDK output goes to LogHelper only, with the SDK's own file logging turned off.
        Logger.disablePushFileLog(context);
    }

    /*
     * 绑定别名
     */
    public static void setAlias(Context context) {
        // Binding needs a logged-in user with an id other than -1. The id is sent in decimal, so
        // id 42 becomes both alias and account "42".
        if (Utils.isLogin()){
            if (MainApp.getUserInfo().getId() == -1){
                return;
            }
        }else {
            return;
        }
        String alias = String.valueOf(MainApp.getUserInfo().getId());
        if (getPushType().equals(PushType.MI)) {
            MiPushClient.setAlias(context, alias, null);
            MiPushClient.setUserAccount(context, alias, null);
        }
    }
}
