/*
 * Turns the three outcomes of a QQ share callback into toasts: success, failure with the SDK's
 * error message, and cancellation.
 */
package com.misaren.tomatoaspect.utils.app;

import com.misaren.tomatoaspect.utils.LogHelper;
import com.misaren.tomatoaspect.utils.ToastUtils;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.UiError;

/**
 * Reports the result of a QQ or QZone share to the user.
 */
public class QQShareListener implements IUiListener {

    @Override
    public void onComplete(Object response) {
        ToastUtils.show("分享成功");
    }

    @Override
    public void onError(UiError uiError) {
        // The error is logged as well as shown, because the toast disappears.
        LogHelper.e("QQShareListener", uiError.errorMessage);
        ToastUtils.show("分享失败：" + uiError.errorMessage);
    }

    @Override
    public void onCancel() {
        ToastUtils.show("取消分享");
    }
}
