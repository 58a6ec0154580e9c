/*
 * Robolectric tests of the ranking tab's web page, reached through its JavaScript bridge and the
 * Back key. setUp starts the test backend, builds MainActivity, moves the view pager to position 2
 * and runs the main looper's pending tasks. It then searches the attached fragments for the
 * RankingFragment and keeps the WebView inside its MyWebView. The first test drives the bridge's
 * login, page-opening and copy methods, and checks the started activities, the cookie set after a
 * LoginEvent, and the clipboard. The second fills the page history by hand and checks that Back
 * first steps back inside the page, and only then reaches the main screen.
 */
package com.misaren.tomatoaspect.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.webkit.CookieManager;
import android.webkit.WebView;

import com.misaren.tomatoaspect.R;
import com.misaren.tomatoaspect.TestBackend;
import com.misaren.tomatoaspect.activity.MainActivity;
import com.misaren.tomatoaspect.activity.account.LoginActivity;
import com.misaren.tomatoaspect.activity.general.WebViewActivity;
import com.misaren.tomatoaspect.data.user.UserInfoDetail;
import com.misaren.tomatoaspect.event.LoginEvent;
import com.misaren.tomatoaspect.event.RefreshPostEvent;
import com.misaren.tomatoaspect.utils.RxBus;
import com.misaren.tomatoaspect.utils.app.StorageHelper;
import com.misaren.tomatoaspect.view.app.MyWebView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import io.reactivex.functions.Consumer;

@RunWith(RobolectricTestRunner.class)
public class RankingFragmentTest {

    private static final String MISSIONS = "https://app.example/p/#/missions";

    private MainActivity mMain;
    private WebView mPage;

    @Before
    public void setUp() {
        TestBackend.start();
        mMain = Robolectric.setupActivity(MainActivity.class);
        ((ViewPager) mMain.findViewById(R.id.viewPager)).setCurrentItem(2);
        // Runs the work posted by the pager switch, so the fragment at position 2 exists and has a
        // view before the search below.
        shadowOf(Looper.getMainLooper()).idle();
        for (Fragment fragment : mMain.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof RankingFragment) {
                // If no RankingFragment is attached, mPage stays null and every test fails with a
                // NullPointerException.
                mPage = (WebView) ((MyWebView) fragment.getView().findViewById(R.id.web_view)).getView();
            }
        }
    }


    @Test
    public void theMissionsPageCallsTheAppAndGetsTheUsersCookie() throws Exception {
        // The tab's first load must be the missions URL itself.
        assertEquals(MISSIONS, shadowOf(mPage).getLastLoadedUrl());
        // "androidjs" is the name the page's script uses; the cast fails if another object is
        // registered under it.
        RankingFragment.JavaScriptInterface bridge =
                (RankingFragment.JavaScriptInterface) shadowOf(mPage).getJavascriptInterface("androidjs");

        bridge.login();
        // Consumes the start that login() made, so the later check sees only the WebViewActivity
        // start.
        assertEquals(LoginActivity.class.getName(), shadowOf(mMain).getNextStartedActivity().getComponent().getClassName());

        UserInfoDetail user = new UserInfoDetail();
        user.setId(11);
        user.setShare_id("S0011TOMATO");
        // The user is stored before the event is posted, so whatever reacts to LoginEvent can
        // already read it.
        StorageHelper.saveUserMsg(user);
        RxBus.post(new LoginEvent(user));
        boolean[] cookieSet = {false};
        // Polls up to 100 times with 20 ms pauses, about two seconds in all, idling the looper
        // each time, because the cookie need not be set right after the post.
        for (int i = 0; i < 100 && !cookieSet[0]; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
            String cookie = CookieManager.getInstance().getCookie(MISSIONS);
            // Both values must match the user above, id 11 and share id S0011TOMATO.
            cookieSet[0] = cookie != null && cookie.contains("uid=11") && cookie.contains("sid=S0011TOMATO");
        }
        assertTrue(cookieSet[0]);

        bridge.toWebViewActivity("https://app.example/p/faq/");
        Intent page = shadowOf(mMain).getNextStartedActivity();
        assertEquals(WebViewActivity.class.getName(), page.getComponent().getClassName());
        // The URL passed to the bridge must arrive unchanged in the extra.
        assertEquals("https://app.example/p/faq/", page.getStringExtra(WebViewActivity.EXTRA_URL));

        bridge.copy("S0011TOMATO");
        ClipboardManager clipboard = (ClipboardManager) mMain.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("S0011TOMATO", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
    }

    @Test
    public void backGoesBackInThePageBeforeLeavingTheTab() throws Exception {
        // Collects every RefreshPostEvent posted during the test, so the test can see whether Back
        // triggered a refresh.
        final List<Object> refreshes = new ArrayList<>();
        RxBus.register(RefreshPostEvent.class).subscribe(new Consumer<RefreshPostEvent>() {
            @Override
            public void accept(RefreshPostEvent event) {
                refreshes.add(event);
            }
        });
        // The web core's part: the missions page loaded, then the user followed a link in it.
        shadowOf(mPage).pushEntryToHistory(MISSIONS);
        shadowOf(mPage).pushEntryToHistory(MISSIONS + "/detail");

        // With two history entries, Back is handled by the page: exactly one goBack, the URL
        // returns to MISSIONS, and no refresh is posted.
        mMain.onBackPressed();
        assertEquals(1, shadowOf(mPage).getGoBackInvocations());
        assertEquals(MISSIONS, mPage.getUrl());
        assertFalse(mPage.canGoBack());
        assertTrue(refreshes.isEmpty());

        // With no page to go back to, Back is the main screen's own: the first press only refreshes.
        mMain.onBackPressed();
        // The second press finds no page history, posts exactly one refresh, and leaves the
        // activity running.
        assertEquals(1, refreshes.size());
        assertFalse(mMain.isFinishing());
    }
}
