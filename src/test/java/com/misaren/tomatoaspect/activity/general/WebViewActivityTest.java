/*
 * Drives WebViewActivity under Robolectric through its JavaScript bridge and its download
 * listener, with TestBackend answering the requests. The withdrawal test logs in with the code
 * read from the backend's last text message, binds WeChat and saves the user. It then calls the
 * bridge from a thread without a Looper through fromPage, and polls storage and the main looper
 * until the first-withdrawal flag clears. The download test feeds a package download to the
 * WebView's listener, grants the two storage permissions it requests and checks which service was
 * started. open and page build the activity and reach the platform WebView that the bridge and
 * listener are registered on.
 */
package com.misaren.tomatoaspect.activity.general;

import static com.misaren.tomatoaspect.TestBackend.get;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.support.design.widget.BottomSheetDialog;
import android.webkit.DownloadListener;
import android.webkit.WebView;

import com.misaren.tomatoaspect.R;
import com.misaren.tomatoaspect.TestBackend;
import com.misaren.tomatoaspect.data.WithdrawBean;
import com.misaren.tomatoaspect.data.repository.PostsRepository;
import com.misaren.tomatoaspect.data.user.UserInfoDetail;
import com.misaren.tomatoaspect.services.UpdateIntentService;
import com.misaren.tomatoaspect.utils.app.StorageHelper;
import com.misaren.tomatoaspect.view.app.MyWebView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import backend.BackendServer;

@RunWith(RobolectricTestRunner.class)
public class WebViewActivityTest {

    /**
     * Builds the activity with the URL extra and runs it through setup, so create, start and
     * resume have all run before a test touches the page.
     */
    private static WebViewActivity open(String url) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), WebViewActivity.class)
                .putExtra(WebViewActivity.EXTRA_URL, url);
        return Robolectric.buildActivity(WebViewActivity.class, intent).setup().get();
    }

    private static WebView page(WebViewActivity activity) {
        // The layout's web_view is a MyWebView wrapper; getView gives the platform WebView, which
        // is where Robolectric's shadow records the JavaScript interfaces and the download
        // listener.
        return (WebView) ((MyWebView) activity.findViewById(R.id.web_view)).getView();
    }

    @Test
    public void thePageWithdrawsForAUserBoundToPhoneAndWeChat() throws Exception {
        BackendServer backend = TestBackend.start();
        String phone = "13900000123";
        get(PostsRepository.getPhoneCode(phone));
        // The backend keeps the last text message sent to each phone; find must succeed before
        // group is read, or group throws IllegalStateException.
        Matcher code = Pattern.compile("\\d{4}").matcher(backend.lastSms(phone));
        code.find();
        UserInfoDetail user = get(PostsRepository.login("", phone, code.group()));
        StorageHelper.saveUserMsg(user);
        get(PostsRepository.wxBind("tester"));
        // wxBind only changes the backend, so the stored copy of the user is marked bound and
        // saved again to match it.
        user.setWx_is_bind(true);
        StorageHelper.saveUserMsg(user);

        WebViewActivity activity = open("https://app.example/p/withdraw/");
        final WebViewActivity.JavaScriptInterface bridge =
                (WebViewActivity.JavaScriptInterface) shadowOf(page(activity)).getJavascriptInterface("androidjs");
        // The page calls the bridge on the WebView's own thread, which has no Looper.
        fromPage(new Runnable() {
            @Override
            public void run() {
                // An empty name ends in the name prompt toast asserted next.
                bridge.withdraw(1, "");
            }
        });
        assertEquals("请输入真实姓名", ShadowToast.getTextOfLatestToast());
        fromPage(new Runnable() {
            @Override
            public void run() {
                bridge.withdraw(1, "张三");
            }
        });

        // Once the backend accepts it, the app marks the user's first withdrawal as used.
        for (int i = 0; i < 500 && StorageHelper.getUserMsg().isFirst_withdraw(); i++) {
            // Up to 500 rounds of 10 ms, about five seconds in all; each round idles the main
            // looper so response handling posted to it can run and clear the flag.
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertFalse(StorageHelper.getUserMsg().isFirst_withdraw());
        assertEquals("提现申请已提交，请等待审核", ShadowToast.getTextOfLatestToast());
        // The backend must hold exactly this one withdrawal, with the amount argument 1 recorded
        // as 1000 tomatoes.
        List<WithdrawBean> records = get(PostsRepository.getOrderWithdraw("", 1));
        assertEquals(1, records.size());
        assertEquals("张三", records.get(0).getRe_user_name());
        assertEquals(1000, records.get(0).getTomato());

        fromPage(new Runnable() {
            @Override
            public void run() {
                bridge.InvitationDialog();
            }
        });
        // The invitation call must leave a BottomSheetDialog as the latest dialog, and it must be
        // showing.
        assertTrue(ShadowDialog.getLatestDialog() instanceof BottomSheetDialog);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }

    /** Runs a bridge call as a page makes it, on a thread with no Looper, then the main looper. */
    private static void fromPage(Runnable call) throws Exception {
        // A one-element array lets the anonymous handler hand the throwable back to the test
        // thread.
        final Throwable[] thrown = new Throwable[1];
        Thread page = new Thread(call);
        page.setUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {
            @Override
            public void uncaughtException(Thread thread, Throwable throwable) {
                thrown[0] = throwable;
            }
        });
        page.start();
        // join waits for the call to end, so any throwable is stored before it is checked;
        // rethrowing it as AssertionError fails the test here instead of losing it on the page
        // thread.
        page.join();
        if (thrown[0] != null) throw new AssertionError(thrown[0]);
        // Work the bridge posted to the main looper only runs once the looper is idled here.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void anApkDownloadAsksForStorageAndThenStartsTheUpdateService() {
        WebViewActivity activity = open("https://app.example/p/games/");
        String apk = "http://127.0.0.1:1/files/game.apk";
        DownloadListener downloads = shadowOf(page(activity)).getDownloadListener();
        // Acts as the engine starting a 1024-byte package download; the first effect checked is a
        // permission request, not a started service.
        downloads.onDownloadStart(apk, "", "", "application/vnd.android.package-archive", 1024);

        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        assertEquals(Arrays.asList(android.Manifest.permission.WRITE_EXTERNAL_STORAGE,
                android.Manifest.permission.READ_EXTERNAL_STORAGE), Arrays.asList(request.requestedPermissions));
        // Permissions are granted on the shadow application before the result callback, so any
        // check the activity makes there sees them granted.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(request.requestedPermissions);
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});

        Intent service = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertEquals(UpdateIntentService.class.getName(), service.getComponent().getClassName());
        // The download URL reaches the service unchanged in the downUrl extra.
        assertEquals(apk, service.getStringExtra("downUrl"));
    }
}
