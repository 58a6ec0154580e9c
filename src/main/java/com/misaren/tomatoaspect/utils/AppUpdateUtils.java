/*
 * Checks the server for a newer APK and starts its download. checkAppUpdate fetches the update
 * info on the io scheduler and handles it on the main thread. When an APK URL is present and the
 * version differs from the value StorageHelper holds, it loads the installed app markets and shows
 * the update dialog with them, passing the listener along. Both subscriptions are registered with
 * the activity, which holds them. downloadApk hands the URL to UpdateIntentService.
 */
package com.misaren.tomatoaspect.utils;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.misaren.tomatoaspect.activity.base.BaseActivity;
import com.misaren.tomatoaspect.data.app.AppMarket;
import com.misaren.tomatoaspect.data.app.AppUpdate;
import com.misaren.tomatoaspect.data.repository.PostsRepository;
import com.misaren.tomatoaspect.services.UpdateIntentService;
import com.misaren.tomatoaspect.utils.app.AppUtils;
import com.misaren.tomatoaspect.utils.app.DialogUtils;
import com.misaren.tomatoaspect.utils.app.StorageHelper;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.util.List;

public class AppUpdateUtils {

    /**
     * Handed on to DialogUtils.showUpdateDialog; checkAppUpdate never calls it itself.
     */
    public interface OnSelectUpdateListener {
        void onDownloadManager(AppUpdate appUpdate);
    }

    public static void checkAppUpdate(final BaseActivity activity, final OnSelectUpdateListener listener) {
        Disposable disposable = PostsRepository.getAppUpdate()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<AppUpdate>() {
                    @Override
                    public void accept(final AppUpdate appUpdate) {
                        // An update with no APK URL is ignored silently, and a version name equal
                        // to the value from StorageHelper.isShowUpdateDialog() is skipped without
                        // a dialog.
                        if (appUpdate != null && !TextUtils.isEmpty(appUpdate.getApk_url())) {
                            if (!appUpdate.getVersion_name().equals(StorageHelper.isShowUpdateDialog())) {
                                // Markets are collected into one list first, so the dialog is
                                // shown once with all of them; a failure here only logs, and no
                                // dialog appears.
                                Disposable disposable = AppUtils.getAppMarkets(activity)
                                        .toList()
                                        .subscribeOn(Schedulers.io())
                                        .observeOn(AndroidSchedulers.mainThread())
                                        .subscribe(new Consumer<List<AppMarket>>() {

                                            @Override
                                            public void accept(List<AppMarket> markets) {
                                                DialogUtils.showUpdateDialog(activity, markets, appUpdate, listener);
                                            }
                                        }, new Consumer<Throwable>() {
                                            @Override
                                            public void accept(Throwable throwable) {
                                                LogHelper.e("appUpdate", throwable);
                                            }
                                        });
                                activity.addDisposable(disposable);
                            }
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) {
                        // Any error in fetching the update ends the check with a log entry and
                        // nothing shown to the user.
                        LogHelper.e("appUpdate", throwable);
                    }
                });
        activity.addDisposable(disposable);
    }

    /**
     * 下载
     */
    public static void downloadApk(Context applicationContext, AppUpdate appUpdate) {
        Intent intentService = new Intent(applicationContext, UpdateIntentService.class);
        intentService.setAction("com.misaren.tomatoaspect.action.UPDATE");
        // The file name embeds the version, so version 2.1.0 is named tomato_v-2.1.0.apk.
        intentService.putExtra("appName", "tomato_v-" + appUpdate.getVersion_name() + ".apk");
        intentService.putExtra("downUrl", appUpdate.getApk_url());
        applicationContext.startService(intentService);
    }
}
