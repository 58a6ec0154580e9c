package com.misaren.tomatoaspect.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.util.Log;
import android.support.design.widget.TabLayout;
import android.widget.TextView;

import com.misaren.tomatoaspect.R;
import com.misaren.tomatoaspect.TestBackend;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLog;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class WelcomeMainActivityTest {

    @Before
    public void setUp() {
        // Runs before each test so requests the app makes at start find a server on the API port.
        TestBackend.start();
    }

    /**
     * Answers the splash's latest permission request with one result for every permission.
     * Granting also marks them granted on the application shadow, so later permission checks
     * agree. The looper is idled so work posted by the callback runs before the test looks. A
     * request must already exist.
     */
    private static ShadowActivity.PermissionsRequest answer(WelcomeMainActivity splash, int result) {
        ShadowActivity.PermissionsRequest request = shadowOf(splash).getLastRequestedPermission();
        if (result == PackageManager.PERMISSION_GRANTED) {
            shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(request.requestedPermissions);
        }
        int[] results = new int[request.requestedPermissions.length];
        Arrays.fill(results, result);
        splash.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, results);
        shadowOf(Looper.getMainLooper()).idle();
        return request;
    }

    @Test
    public void grantedPermissionsLeadPastTheUnfilledAdToTheFourTabs() {
        WelcomeMainActivity splash = Robolectric.setupActivity(WelcomeMainActivity.class);
        ShadowActivity.PermissionsRequest request = answer(splash, PackageManager.PERMISSION_GRANTED);
        // Checks both which permissions are asked for and their order.
        assertEquals(Arrays.asList("android.permission.READ_PHONE_STATE", "android.permission.ACCESS_COARSE_LOCATION",
                "android.permission.WRITE_EXTERNAL_STORAGE"), Arrays.asList(request.requestedPermissions));

        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        // The splash finishes itself once it hands on.
        assertTrue(splash.isFinishing());

        MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        TabLayout tabs = (TabLayout) main.findViewById(R.id.tabLayout);
        String[] titles = new String[tabs.getTabCount()];
        for (int i = 0; i < titles.length; i++) {
            // Reads each tab's title from the tv_title inside its custom view.
            titles[i] = ((TextView) tabs.getTabAt(i).getCustomView().findViewById(R.id.tv_title)).getText().toString();
        }
        assertEquals(Arrays.asList("头条", "视频", "任务", "我的"), Arrays.asList(titles));
        // The first tab is the selected one at start.
        assertTrue(tabs.getTabAt(0).getCustomView().isSelected());
    }

    @Test
    public void anUncaughtCrashIsLoggedAndTheMainScreenOpensAgain() {
        // Calls whatever default handler the app installed, directly on the test thread, with a
        // made-up exception.
        Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), new IllegalStateException("崩溃"));
        boolean logged = false;
        for (ShadowLog.LogItem item : ShadowLog.getLogs()) {
            logged |= item.type == Log.ERROR && item.msg.contains("IllegalStateException: 崩溃");
        }
        assertTrue(logged);
        // The handler starts MainActivity through the application.
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
    }

    @Test
    public void refusedPermissionsKeepTheSplashWithoutAd() {
        WelcomeMainActivity splash = Robolectric.setupActivity(WelcomeMainActivity.class);
        answer(splash, PackageManager.PERMISSION_DENIED);

        // Without the permissions no ad is asked for, so the splash never hands on to the main screen.
        for (Intent started; (started = shadowOf(splash).getNextStartedActivity()) != null; ) {
            // Starts without a component (implicit intents) are allowed; any start of an explicit
            // activity fails the test.
            assertNull(started.getComponent());
        }
        assertFalse(splash.isFinishing());
    }
}
