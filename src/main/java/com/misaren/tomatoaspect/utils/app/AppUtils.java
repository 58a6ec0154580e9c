/*
 * Answers questions about the running process and device build, and lists and opens app stores.
 * getAppMarkets and startAppMarket both build the same market details intent for this package
 * through marketIntent, so a store picked from the list can be launched with its package and class
 * names.
 */
package com.misaren.tomatoaspect.utils.app;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Process;

import com.misaren.tomatoaspect.data.app.AppMarket;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import io.reactivex.Observable;

public class AppUtils {

    /**
     * 当前进程是否是应用的主进程（进程名等于包名）
     */
    public static boolean isInMainProcess(Context context) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        // A missing ActivityManager or a null process list falls through to false.
        List<ActivityManager.RunningAppProcessInfo> processes = am == null ? null : am.getRunningAppProcesses();
        if (processes != null) {
            int pid = Process.myPid();
            for (ActivityManager.RunningAppProcessInfo info : processes) {
                if (info.pid == pid) {
                    // Only the entry with this process's pid decides; a process whose name differs
                    // from the package name returns false.
                    return context.getPackageName().equals(info.processName);
                }
            }
        }
        return false;
    }

    /**
     * 是否是魅族 Flyme 系统
     */
    public static boolean isFlyme() {
        // Matches 'flyme' anywhere in the build display string, in any letter case.
        return Build.DISPLAY != null && Build.DISPLAY.toLowerCase().contains("flyme");
    }

    /**
     * 本机能打开本应用详情页的应用市场，订阅时才查询
     */
    public static Observable<AppMarket> getAppMarkets(final Context context) {
        // defer postpones the package query until subscription, so it runs on the subscriber's
        // scheduler and sees the apps installed at that moment; when no store matches, the
        // Observable is empty.
        return Observable.defer(new Callable<Observable<AppMarket>>() {
            @Override
            public Observable<AppMarket> call() {
                PackageManager pm = context.getPackageManager();
                List<AppMarket> markets = new ArrayList<>();
                for (ResolveInfo info : pm.queryIntentActivities(marketIntent(context), 0)) {
                    AppMarket market = new AppMarket();
                    // loadLabel returns a CharSequence, so String.valueOf turns it into the name.
                    market.name = String.valueOf(info.loadLabel(pm));
                    market.icon = info.loadIcon(pm);
                    market.packageName = info.activityInfo.packageName;
                    market.className = info.activityInfo.name;
                    markets.add(market);
                }
                return Observable.fromIterable(markets);
            }
        });
    }

    /**
     * 用指定的应用市场打开本应用的详情页
     */
    public static void startAppMarket(Context context, String packageName, String className) {
        Intent intent = marketIntent(context);
        // The explicit component sends the intent to the chosen store only, with no chooser.
        intent.setClassName(packageName, className);
        // Needed because context may not be an Activity, and starting an activity from a
        // non-Activity context requires a new task.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    private static Intent marketIntent(Context context) {
        return new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + context.getPackageName()));
    }
}
