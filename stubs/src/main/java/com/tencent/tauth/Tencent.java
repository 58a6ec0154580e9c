// Stand-in for the QQ SDK's entry point (com.tencent.tauth.Tencent), which no registry serves.
// QQ is not installed here, so a share cannot start: the listener gets onError, asynchronously
// on the main looper, as the SDK reports a share it cannot make. No QQ screen is ever opened, so
// no activity result belongs to QQ.
package com.tencent.tauth;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

public class Tencent {
    private static final int ERROR_QQ_NOT_INSTALLED = -6;

    private Tencent(String appId) {
    }

    public static Tencent createInstance(String appId, Context context) {
        return new Tencent(appId);
    }

    public void shareToQQ(Activity activity, Bundle params, IUiListener listener) {
        reportCannotShare(listener);
    }

    public void shareToQzone(Activity activity, Bundle params, IUiListener listener) {
        reportCannotShare(listener);
    }

    /**
     * Returns whether the result was a QQ one and went to the listener; QQ never runs here.
     */
    public static boolean onActivityResultData(int requestCode, int resultCode, Intent data, IUiListener listener) {
        return false;
    }

    private static void reportCannotShare(final IUiListener listener) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onError(new UiError(ERROR_QQ_NOT_INSTALLED, "QQ is not installed"));
                }
            }
        });
    }
}
