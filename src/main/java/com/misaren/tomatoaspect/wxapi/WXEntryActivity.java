/*
 * Receives WeChat SDK callbacks through the app-wide IWXAPI, turns their results into toasts or a
 * bus event, then closes itself. Both onCreate and onNewIntent hand the launching intent to
 * handleIntent, which calls back onReq or onResp on this activity. onResp checks the response
 * type: login results show a toast or post a WXLoginEvent carrying the returned code, and share
 * results show a toast. The remaining lifecycle overrides only log their call, before or after the
 * superclass call.
 */
package com.misaren.tomatoaspect.wxapi;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.View;

import com.misaren.tomatoaspect.MainApp;
import com.misaren.tomatoaspect.event.WXLoginEvent;
import com.misaren.tomatoaspect.utils.LogHelper;
import com.misaren.tomatoaspect.utils.RxBus;
import com.misaren.tomatoaspect.utils.ToastUtils;
import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;

public class WXEntryActivity extends Activity implements IWXAPIEventHandler {
    private static final String TAG = "WXEntryActivity";
    private IWXAPI api;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Takes the shared IWXAPI from MainApp; onNewIntent reuses this field, so onCreate must
        // run first.
        api = MainApp.getWxapi();
        api.handleIntent(getIntent(), this);
        LogHelper.i(TAG,"onCreate");
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Replaces the stored intent so later getIntent calls see the newest callback.
        setIntent(intent);
        api.handleIntent(intent, this);
        LogHelper.i(TAG,"onNewIntent");
    }
    @Override
    public void onReq(BaseReq baseReq) {
        // Incoming requests are only logged; nothing is done and the activity is not finished
        // here.
        LogHelper.i(TAG,"onReq");

    }
    @Override
    public void onResp(BaseResp baseResp) {
        switch (baseResp.getType()) {
            case ConstantsAPI.COMMAND_SENDAUTH:
                //登录回调
                switch (baseResp.errCode) {
                    case BaseResp.ErrCode.ERR_USER_CANCEL:
                        ToastUtils.show("取消");
                        break;
                    case BaseResp.ErrCode.ERR_AUTH_DENIED:
                        ToastUtils.show("授权被拒绝");
                        break;
                    case BaseResp.ErrCode.ERR_OK:
                        //拿到了微信返回的code
                        String code = ((SendAuth.Resp) baseResp).code;
                        RxBus.post(new WXLoginEvent(code));
                        break;
                    // Any other login error code shows nothing.
                    default:
                        break;
                }
                break;
            case ConstantsAPI.COMMAND_SENDMESSAGE_TO_WX:
                //分享回调
                switch (baseResp.errCode) {
                    case BaseResp.ErrCode.ERR_OK:
                        ToastUtils.show("分享成功");
                        break;
                    case BaseResp.ErrCode.ERR_USER_CANCEL:
                        ToastUtils.show("分享取消");
                        break;
                    case BaseResp.ErrCode.ERR_AUTH_DENIED:
                        ToastUtils.show("分享拒绝");
                        break;
                    default:
                        break;
                }
                break;
            // Other response types are ignored but still reach finish below.
            default:
                break;
        }
        // Closes the activity after every response, whatever its type or code, so it does not stay
        // on screen.
        finish();
    }
    @Override
    protected void onResume() {
        super.onResume();
        LogHelper.i(TAG,"onResume");

    }
    @Override
    protected void onStop() {
        super.onStop();
        LogHelper.i(TAG,"onStop");
    }
    @Override
    protected void onStart() {
        super.onStart();
        LogHelper.i(TAG,"onStart");
    }
    @Nullable
    @Override
    public View onCreateView(String name, Context context, AttributeSet attrs) {
        LogHelper.i(TAG,"onCreateView");
        return super.onCreateView(name, context, attrs);
    }
    @Override
    protected void onPause() {
        // Logs before calling the superclass here, unlike onResume, onStop and onStart, which log
        // after.
        LogHelper.i(TAG,"onPause");
        super.onPause();
    }
    @Override
    protected void onRestart() {
        LogHelper.i(TAG,"onRestart");
        super.onRestart();
    }
    @Override
    protected void onDestroy() {
        LogHelper.i(TAG,"onDestroy");
        super.onDestroy();
    }
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        LogHelper.i(TAG,"onActivityResult");
    }
}
