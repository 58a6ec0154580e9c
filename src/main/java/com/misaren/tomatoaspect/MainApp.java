/*
 * Application class that runs once per process at startup and keeps one static instance for global
 * access. onCreate records the instance, initializes the ad tracker, loads the stored user
 * profile, registers activity lifecycle tracking, creates the WX API object, starts the X5 web
 * environment, initializes crash reporting in the main process, registers push, installs a crash
 * handler that relaunches MainActivity, and fires a sign-in request. The static getters read
 * fields set during onCreate.
 */
package com.misaren.tomatoaspect;

import android.content.Intent;
import android.support.multidex.MultiDexApplication;

import com.qq.e.track.GDTTracker;
import com.misaren.tomatoaspect.activity.MainActivity;
import com.misaren.tomatoaspect.data.repository.PostsRepository;
import com.misaren.tomatoaspect.data.user.UserInfoDetail;
import com.misaren.tomatoaspect.net.ResponseWrapper;
import com.misaren.tomatoaspect.push.PushManager;
import com.misaren.tomatoaspect.utils.ActivityManager;
import com.misaren.tomatoaspect.utils.LogHelper;
import com.misaren.tomatoaspect.utils.app.AppUtils;
import com.misaren.tomatoaspect.utils.app.StorageHelper;
import com.tencent.bugly.crashreport.CrashReport;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.tencent.smtt.sdk.QbSdk;

import io.reactivex.functions.Consumer;

public class MainApp extends MultiDexApplication {
    private static MainApp mInstance;

    private IWXAPI wxapi;

    private UserInfoDetail mUserInfoDetail;

    /**
     * Any uncaught exception on any thread is logged and recorded by the crash reporter, then
     * relaunches MainActivity instead of letting the process die normally.
     */
    private Thread.UncaughtExceptionHandler restartHandler = new Thread.UncaughtExceptionHandler() {
        @Override
        public void uncaughtException(Thread thread, Throwable ex) {
            LogHelper.e("MainApp", ex);
            CrashReport.postCatchedException(ex);
            restartApp();
        }
    };

    @Override
    public void onCreate() {
        super.onCreate();
        // Assigned first because every static getter and restartApp read mInstance; before
        // onCreate it is null, so getUserInfo and getWxapi would throw NullPointerException.
        mInstance = this;

        //优量汇初始化
        GDTTracker.init(this, "ANDROID");
        //优量汇激活App
        GDTTracker.activateApp(this);
        //读取用户信息
        mUserInfoDetail = StorageHelper.getUserMsg();

        registerActivityLifecycleCallbacks(ActivityManager.getInstance());


        wxapi = WXAPIFactory.createWXAPI(this, "YOUR_WX_APP_ID");

        QbSdk.initX5Environment(getApplicationContext(), null);

        // Crash reporting is initialized only in the main process, while every other step here
        // runs in each process that creates this Application.
        if (AppUtils.isInMainProcess(this)) {
            CrashReport.initCrashReport(getApplicationContext(), "YOUR_BUGLY_APP_ID", false);
        }
        PushManager.register(this);
        // The restart handler is installed only after the SDK setup above, so a crash during that
        // setup still goes to the previous default handler.
        Thread.setDefaultUncaughtExceptionHandler(restartHandler);

        onUserSignIn();

    }

    /**
     * FLAG_ACTIVITY_NEW_TASK is required because the application context, not an activity, starts
     * MainActivity; the current process is then killed, so the relaunched activity runs in a new
     * process.
     */
    public void restartApp(){
        Intent intent = new Intent(mInstance, MainActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        mInstance.startActivity(intent);
        android.os.Process.killProcess(android.os.Process.myPid());
    }

    public static IWXAPI getWxapi() {
        return getInstance().wxapi;
    }

    public static MainApp getInstance() {
        return mInstance;
    }

    public static UserInfoDetail getUserInfo() {
        return mInstance.mUserInfoDetail;
    }

    /**
     * Only replaces the in-memory copy; nothing here writes it back through StorageHelper, so the
     * stored profile stays as it was.
     */
    public static void setUserInfo(UserInfoDetail userInfoDetail) {
        getInstance().mUserInfoDetail = userInfoDetail;
    }

    private void onUserSignIn() {
        // The response is only logged; a failure is logged and does not stop startup.
        PostsRepository.userSignIn().subscribe(new Consumer<ResponseWrapper>() {
            @Override
            public void accept(ResponseWrapper wrapper) throws Exception {
                LogHelper.i("MainActivity","userSignIn success");
            }
        }, new Consumer<Throwable>() {
            @Override
            public void accept(Throwable throwable) {
                LogHelper.e("throwable", throwable);
            }
        });
    }
}
