/*
 * Settings screen with a cache-size item that can clear the cache, an update check, an about link,
 * and a logout button shown only when logged in. onCreate wires the views, reads the cache size
 * into mMemory, attaches listeners, then starts the remote update check. When the check reports a
 * higher version code, tapping the update item loads the app markets and opens an update dialog.
 * That dialog's download choice runs updateTask, which needs storage permissions and downloads the
 * AppUpdate saved in mAppUpdate.
 */
package com.misaren.tomatoaspect.activity.mine;

import android.Manifest;
import android.animation.IntEvaluator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import com.misaren.tomatoaspect.R;
import com.misaren.tomatoaspect.activity.base.PermissionsActivity;
import com.misaren.tomatoaspect.data.app.AppMarket;
import com.misaren.tomatoaspect.data.app.AppUpdate;
import com.misaren.tomatoaspect.data.repository.PostsRepository;
import com.misaren.tomatoaspect.utils.AppUpdateUtils;
import com.misaren.tomatoaspect.utils.DataCleanManager;
import com.misaren.tomatoaspect.utils.LogHelper;
import com.misaren.tomatoaspect.utils.ToastUtils;
import com.misaren.tomatoaspect.utils.Utils;
import com.misaren.tomatoaspect.utils.app.AppUtils;
import com.misaren.tomatoaspect.utils.app.DialogUtils;
import com.misaren.tomatoaspect.view.LSettingItem;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.util.List;

import pub.devrel.easypermissions.AfterPermissionGranted;
import pub.devrel.easypermissions.EasyPermissions;

public class SettingActivity extends PermissionsActivity {
    private LSettingItem mItemRemove;
    private LSettingItem mItemUpdate;
    private LSettingItem mItemAbout;
    private Button mBtnLogout;
    /**
     * Cache size text as DataCleanManager returns it. It is refreshed after each clear so the next
     * tap compares and parses the new value.
     */
    private String mMemory;
    /**
     * Set by the update check and read by updateTask. It stays null until a response arrives, and
     * the item only becomes clickable after that.
     */
    private AppUpdate mAppUpdate;

    public static void start(Context context) {
        Intent intent = new Intent(context, SettingActivity.class);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting);

        initView();

        // This string is read here and after each clearing. The remove item both compares it with
        // "0B" and parses it for the count-down animation.
        mMemory = DataCleanManager.getTotalCacheSize();
        mItemRemove.setRightText(mMemory);

        listener();
        checkUpdate();
    }

    private void checkUpdate() {
        // The default text stays if the request fails or the version code is 15 or lower, and no
        // click listener is attached then.
        mItemUpdate.setRightText("已是最新版本");
        Disposable disposable = PostsRepository.getAppUpdate()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<AppUpdate>() {
                    @Override
                    public void accept(final AppUpdate appUpdate) throws Exception {
                        mAppUpdate = appUpdate;
                        if (appUpdate.getVersion_code() > 15) {
                            mItemUpdate.setRightText("发现新版本: V" + appUpdate.getVersion_name());
                            mItemUpdate.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    // Each tap fetches the market list again, collects it into one
                                    // list off the main thread, then opens the dialog with it and
                                    // the saved response.
                                    Disposable disposable = AppUtils.getAppMarkets(SettingActivity.this)
                                            .toList()
                                            .subscribeOn(Schedulers.io())
                                            .observeOn(AndroidSchedulers.mainThread())
                                            .subscribe(new Consumer<List<AppMarket>>() {
                                                @Override
                                                public void accept(List<AppMarket> appMarkets) throws Exception {
                                                    DialogUtils.showUpdateDialog(SettingActivity.this,
                                                            appMarkets, appUpdate,
                                                            new AppUpdateUtils.OnSelectUpdateListener() {
                                                                @Override
                                                                public void onDownloadManager(AppUpdate appUpdate) {
                                                                    // The download-manager choice goes through
                                                                    // updateTask so the storage permission check runs
                                                                    // first.
                                                                    updateTask();
                                                    }});
                                                }
                                            }, new Consumer<Throwable>() {
                                                @Override
                                                public void accept(Throwable throwable) throws Exception {
                                                    LogHelper.e("appUpdate", throwable);
                                                }
                                            });
                                    addDisposable(disposable);
                                }
                            });
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        LogHelper.e("appUpdate", throwable);
                    }
                });
        addDisposable(disposable);
    }

    /**
     * EasyPermissions calls this again once request code 123 is granted, so the request below must
     * use the same code. With both permissions held it downloads the saved update, and download
     * exceptions are only printed.
     */
    @AfterPermissionGranted(123)
    public void updateTask() {
        String[] perms = {
                Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE};
        if (EasyPermissions.hasPermissions(this, perms)) {
            try {
                AppUpdateUtils.downloadApk(SettingActivity.this, mAppUpdate);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            EasyPermissions.requestPermissions(
                    this, "下载更新包需要存储权限",
                    123, perms);
        }
    }

    /**
     * Runs for any request code. After returning from another screen, a still-missing write
     * permission gets a long toast, and nothing else is done with the result.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        boolean hasPermission = EasyPermissions.hasPermissions(this, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        if (!hasPermission) {
            String permissionDeniedText = "获取存储权限失败，无法下载更新包，" +
                    "请允许存储权限";
            ToastUtils.show(permissionDeniedText, Toast.LENGTH_LONG);
        }
    }

    private void listener() {
        mBtnLogout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Logs out only after OK in the dialog, then closes this screen.
                new AlertDialog.Builder(SettingActivity.this).setMessage("是否要退出登录?")
                        .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int whichButton) {
                                Utils.logout(true);
                                finish();
                            }
                        })
                        .setNegativeButton(android.R.string.no, null).show();

            }
        });


        mItemAbout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AboutActivity.start(SettingActivity.this);
            }
        });

        mItemRemove.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A size text of exactly "0B" makes the tap do nothing, and any other text opens
                // the confirm dialog.
                if (!mMemory.equals("0B")) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(SettingActivity.this);
                    builder.setMessage("是否清空缓存？");

                    builder.setPositiveButton("确定",
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog,
                                                    int which) {

                                    // Clearing first and reading the size right after makes
                                    // afterMemory the text shown when the animation ends.
                                    DataCleanManager.clearAllCache(SettingActivity.this);
                                    final String afterMemory = DataCleanManager.getTotalCacheSize();

                                    final int startValue;
                                    // Old size to whole MB: "12MB" gives 12, and a text with G
                                    // such as "2G" gives 2 × 1024 = 2048. Any other unit skips the
                                    // animation and just shows the new size.
                                    if (mMemory.contains("MB")) {
                                        startValue = Integer.parseInt(mMemory.split("MB")[0]);
                                    } else if (mMemory.contains("G")) {
                                        startValue = Integer.parseInt(mMemory.split("G")[0]) * 1024;
                                    } else {
                                        mMemory = afterMemory;
                                        mItemRemove.setRightText(afterMemory);
                                        return;
                                    }
                                    // Updated before the end-value check so both later paths leave
                                    // mMemory holding the new size.
                                    mMemory = afterMemory;

                                    final int endValue;
                                    // New size in MB: any KB text counts as 0 and "3MB" gives 3.
                                    // Other units show the text without animating.
                                    if (afterMemory.contains("KB")) {
                                        endValue = 0;
                                    } else if (afterMemory.contains("MB")) {
                                        endValue = Integer.parseInt(afterMemory.split("MB")[0]);
                                    } else {
                                        mItemRemove.setRightText(afterMemory);
                                        return;
                                    }

                                    // count the shown size down from the old value to the new one
                                    ValueAnimator animator = ValueAnimator.ofObject(new IntEvaluator(), startValue, endValue);
                                    animator.setDuration(1000);
                                    animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {

                                        @Override
                                        public void onAnimationUpdate(ValueAnimator animation) {
                                            int value = (Integer) animation.getAnimatedValue();
                                            // Frames show whole MB, and any frame equal to
                                            // endValue shows afterMemory itself. A drop from 12MB
                                            // to 340KB counts 12MB, 11MB and so on, and ends on
                                            // "340KB", not "0MB".
                                            if (value != endValue) {
                                                mItemRemove.setRightText(String.valueOf(value + "MB"));
                                            } else {
                                                mItemRemove.setRightText(afterMemory);
                                            }
                                        }
                                    });
                                    animator.start();
                                }
                            });

                    builder.setNegativeButton("取消", null);
                    builder.show();
                }

            }
        });
    }

    private void initView() {
        mItemRemove= (LSettingItem) findViewById(R.id.item_remove);
        mItemUpdate= (LSettingItem) findViewById(R.id.item_update);
        mItemAbout= (LSettingItem) findViewById(R.id.item_about);
        mBtnLogout= (Button) findViewById(R.id.btn_logout);

        setToolbar("设置");

        // The logout button is shown only for a logged-in user and removed from the layout
        // otherwise.
        if(Utils.isLogin()) {
            mBtnLogout.setVisibility(View.VISIBLE);
        }else {
            mBtnLogout.setVisibility(View.GONE);
        }
    }
}
