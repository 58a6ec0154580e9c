/*
 * Launch screen that asks for three runtime permissions, then shows a splash ad in fl_bg with a
 * countdown skip label. It moves on to MainActivity once the ad is dismissed or none is available.
 * task is called from onCreate and is also annotated with @AfterPermissionGranted(123), so
 * EasyPermissions can run it again after the user grants request 123. Ad clicks by a logged-in
 * user are reported through PostsRepository.clickAdvertising.
 */
package com.misaren.tomatoaspect.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.qq.e.ads.cfg.MultiProcessFlag;
import com.qq.e.ads.splash.SplashAD;
import com.qq.e.ads.splash.SplashADListener;
import com.qq.e.comm.util.AdError;
import com.misaren.tomatoaspect.R;
import com.misaren.tomatoaspect.activity.base.PermissionsActivity;
import com.misaren.tomatoaspect.data.repository.PostsRepository;
import com.misaren.tomatoaspect.net.ResponseWrapper;
import com.misaren.tomatoaspect.utils.LogHelper;
import com.misaren.tomatoaspect.utils.ToastUtils;
import com.misaren.tomatoaspect.utils.Utils;

import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;

import pub.devrel.easypermissions.AfterPermissionGranted;
import pub.devrel.easypermissions.EasyPermissions;

public class WelcomeMainActivity extends PermissionsActivity {
    private ViewGroup mFLbg;
    private TextView skipView;
    private ImageView ivBgKp;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_welcomes);
        ivBgKp = (ImageView) findViewById(R.id.iv_bg_kp);
        mFLbg = (ViewGroup) findViewById(R.id.fl_bg);
        skipView = (TextView) findViewById(R.id.skip_view);
        // Set before task() so it is in effect when the SplashAD is created.
        MultiProcessFlag.setMultiProcess(true);
        task();
    }

    /**
     * The 123 here must match the request code given to requestPermissions below, or the grant
     * will not run task again.
     */
    @AfterPermissionGranted(123)
    public void task() {
        String[] perms = {android.Manifest.permission.READ_PHONE_STATE, android.Manifest.permission.ACCESS_COARSE_LOCATION, android.Manifest.permission.WRITE_EXTERNAL_STORAGE};
        // If any permission is missing, nothing else happens here; the ad and the move to
        // MainActivity wait until task runs again with all three granted.
        if (EasyPermissions.hasPermissions(this, perms)) {
            gdtBulletin();
        } else {
            EasyPermissions.requestPermissions(this, "打开应用需要获取权限",
                    123, perms);
        }
    }

    public void gdtBulletin() {
        // Creating the SplashAD loads the ad into mFLbg with skipView as its skip control; the
        // listener below decides when to leave.
        new SplashAD(this, mFLbg, skipView, "YOUR_GDT_APP_ID", "YOUR_GDT_SPLASH_POS_ID"
                , new SplashADListener() {

            @Override
            public void onADDismissed() {
                start();
            }

            @Override
            public void onNoAD(AdError adError) {
                LogHelper.i("adError", adError.getErrorMsg());
                start();
            }

            @Override
            public void onADPresent() {
                // The static background image is hidden once the ad is on screen.
                ivBgKp.setVisibility(View.INVISIBLE);
            }

            @Override
            public void onADClicked() {
                // Only logged-in users report the click; a successful response is ignored, and
                // errors are logged and shown as a toast.
                if (Utils.isLogin()) {
                    Disposable disposable = PostsRepository.clickAdvertising()
                            .subscribe(new Consumer<ResponseWrapper>() {
                                @Override
                                public void accept(ResponseWrapper responseWrapper) {

                                }
                            }, new Consumer<Throwable>() {
                                @Override
                                public void accept(Throwable throwable) {
                                    LogHelper.e("throwable", throwable);
                                    ToastUtils.show(throwable.getMessage());
                                }
                            });
                    addDisposable(disposable);
                }
            }

            /**
             * 倒计时回调，返回广告还将被展示的剩余时间。
             *
             * @param millisUntilFinished 剩余毫秒数
             */
            @Override
            public void onADTick(long millisUntilFinished) {
                // Example: 2400 ms left gives 2.4, which rounds to 2, so the label reads 点击跳过 2.
                skipView.setText("点击跳过 " + Math.round(millisUntilFinished / 1000f));
            }

        }, 3000);
    }

    private void start() {
        Intent intent = new Intent(this, MainActivity.class);
        startActivity(intent);
        // After the fade transition, finish removes the welcome screen so Back from MainActivity
        // does not return to it.
        overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
        finish();
    }
}
