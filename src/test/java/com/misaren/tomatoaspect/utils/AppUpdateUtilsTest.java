/*
 * Tests the app-update flow in two steps. In the first, launching MainActivity asks the backend
 * for a newer version and shows an AlertDialog; its neutral button starts UpdateIntentService with
 * an action, a file name and a download URL. In the second, the service runs on its own intent and
 * must write the downloaded file into its external cache folder. It must then start a view intent
 * for the installer through a FileProvider URI with read permission. setUp starts the backend
 * before each test, so both tests reach it.
 */
package com.misaren.tomatoaspect.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.widget.TextView;

import com.misaren.tomatoaspect.TestBackend;
import com.misaren.tomatoaspect.activity.MainActivity;
import com.misaren.tomatoaspect.services.UpdateIntentService;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class AppUpdateUtilsTest {

    @Before
    public void setUp() {
        TestBackend.start();
    }

    @Test
    public void theMainScreenOffersTheNewerVersionAndDownloadsItLocally() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Both storage permissions are granted in advance, so the app finds storage access already
        // allowed.
        shadowOf(app).grantPermissions(android.Manifest.permission.WRITE_EXTERNAL_STORAGE,
                android.Manifest.permission.READ_EXTERNAL_STORAGE);
        // One app market is installed, so the dialog offers the market as well as the local download.
        ResolveInfo market = new ResolveInfo();
        market.activityInfo = new ActivityInfo();
        market.activityInfo.packageName = "com.example.market";
        market.activityInfo.name = "com.example.market.Details";
        market.nonLocalizedLabel = "应用市场";
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(
                new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + app.getPackageName())), market);

        Robolectric.setupActivity(MainActivity.class);
        Dialog latest = null;
        // Polls up to 100 times at 50 ms, about five seconds, idling the looper each time, because
        // the dialog appears only after the version answer comes back. If it never appears, the
        // cast or isShowing below fails.
        for (int i = 0; i < 100 && !(latest instanceof AlertDialog); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
            latest = ShadowDialog.getLatestDialog();
        }
        AlertDialog dialog = (AlertDialog) latest;
        assertTrue(dialog.isShowing());
        // The stand-in holds version 1.1.5 (code 16); this build is 1.1.4 (code 15).
        assertTrue(((TextView) dialog.findViewById(android.support.v7.appcompat.R.id.alertTitle)).getText()
                .toString().contains("V 1.1.5"));

        // The neutral button is the local download choice, as the service checks below show.
        dialog.getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent service = shadowOf(app).getNextStartedService();
        assertEquals(UpdateIntentService.class.getName(), service.getComponent().getClassName());
        assertEquals("com.misaren.tomatoaspect.action.UPDATE", service.getAction());
        // The name joins "tomato_v-", the version name 1.1.5 and ".apk".
        assertEquals("tomato_v-1.1.5.apk", service.getStringExtra("appName"));
        assertTrue(service.getStringExtra("downUrl").endsWith("apk/tomatoaspect-1.1.5.apk"));
    }

    @Test
    public void theUpdateServiceDownloadsTheFileAndHandsItToTheInstaller() throws Exception {
        // Any file the stand-in serves will do for the download itself.
        Intent download = new Intent(RuntimeEnvironment.getApplication(), UpdateIntentService.class)
                .setAction("com.misaren.tomatoaspect.action.UPDATE")
                .putExtra("appName", "tomato_v-test.apk")
                .putExtra("downUrl", TestBackend.start().baseUrl().replace("api/", "img/post.png"));
        // handleIntent runs the service's onHandleIntent on the test thread, so the file and the
        // started activity exist when it returns.
        UpdateIntentService service = Robolectric.buildIntentService(UpdateIntentService.class, download).handleIntent().get();

        // The file is saved in the service's external cache folder under the appName extra.
        File file = new File(service.getExternalCacheDir(), "tomato_v-test.apk");
        assertTrue(file.length() > 0);
        Intent install = shadowOf(service).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        // The package is exposed through the app's FileProvider authority, and the read-grant flag
        // lets the installer open that content URI.
        assertEquals("com.misaren.tomatoaspect.fileprovider", install.getData().getAuthority());
        assertTrue((install.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
    }
}
