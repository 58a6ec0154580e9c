package com.misaren.tomatoaspect.activity.general;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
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

import java.util.Arrays;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import backend.BackendServer;
import io.reactivex.Observable;
import io.reactivex.functions.Consumer;

@RunWith(RobolectricTestRunner.class)
public class WebViewActivityTest {

    private static Object await(Observable<?> observable) throws InterruptedException {
        final AtomicReference<Object> result = new AtomicReference<>();
        observable.subscribe(new Consumer<Object>() {
            @Override
            public void accept(Object value) {
                result.set(value);
            }
        }, new Consumer<Throwable>() {
            @Override
            public void accept(Throwable throwable) {
                result.set(throwable);
            }
        });
        for (int i = 0; i < 500 && result.get() == null; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        return result.get();
    }

    private static WebViewActivity open(String url) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), WebViewActivity.class)
                .putExtra(WebViewActivity.EXTRA_URL, url);
        return Robolectric.buildActivity(WebViewActivity.class, intent).setup().get();
    }

    private static WebView page(WebViewActivity activity) {
        return (WebView) ((MyWebView) activity.findViewById(R.id.web_view)).getView();
    }

    @Test
    public void thePageWithdrawsForAUserBoundToPhoneAndWeChat() throws Exception {
        BackendServer backend = TestBackend.start();
        String phone = "13900000123";
        await(PostsRepository.getPhoneCode(phone));
        Matcher code = Pattern.compile("\\d{4}").matcher(backend.lastSms(phone));
        code.find();
        UserInfoDetail user = (UserInfoDetail) await(PostsRepository.login("", phone, code.group()));
        StorageHelper.saveUserMsg(user);
        await(PostsRepository.wxBind("tester"));
        user.setWx_is_bind(true);
        StorageHelper.saveUserMsg(user);

        WebViewActivity activity = open("https://app.example/p/withdraw/");
        WebViewActivity.JavaScriptInterface bridge =
                (WebViewActivity.JavaScriptInterface) shadowOf(page(activity)).getJavascriptInterface("androidjs");
        bridge.withdraw(1, "张三");

        // Once the backend accepts it, the app marks the user's first withdrawal as used.
        for (int i = 0; i < 500 && StorageHelper.getUserMsg().isFirst_withdraw(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertFalse(StorageHelper.getUserMsg().isFirst_withdraw());
        List<?> records = (List<?>) await(PostsRepository.getOrderWithdraw("", 1));
        assertEquals(1, records.size());
        assertEquals("张三", ((WithdrawBean) records.get(0)).getRe_user_name());
        assertEquals(1000, ((WithdrawBean) records.get(0)).getTomato());
    }

    @Test
    public void anApkDownloadAsksForStorageAndThenStartsTheUpdateService() {
        WebViewActivity activity = open("https://app.example/p/games/");
        String apk = "http://127.0.0.1:1/files/game.apk";
        DownloadListener downloads = shadowOf(page(activity)).getDownloadListener();
        downloads.onDownloadStart(apk, "", "", "application/vnd.android.package-archive", 1024);

        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        assertEquals(Arrays.asList(android.Manifest.permission.WRITE_EXTERNAL_STORAGE,
                android.Manifest.permission.READ_EXTERNAL_STORAGE), Arrays.asList(request.requestedPermissions));
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(request.requestedPermissions);
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});

        Intent service = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertEquals(UpdateIntentService.class.getName(), service.getComponent().getClassName());
        assertEquals(apk, service.getStringExtra("downUrl"));
    }
}
