// Stand-in for the GDT ads SDK's splash ad, which no registry serves.
// There is no ad network here, so the ad never fills: like the SDK when a fetch finds no ad, it
// reports onNoAD to the listener, asynchronously on the main looper.
package com.qq.e.ads.splash;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import com.qq.e.comm.util.AdError;

public class SplashAD {

    public SplashAD(Activity activity, ViewGroup adContainer, View skipContainer, String appId, String posId,
                    final SplashADListener listener, int fetchDelay) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.onNoAD(new AdError("no ad: the ad network is not available"));
            }
        });
    }
}
