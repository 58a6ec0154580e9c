/*
 * Launches MainActivity under Robolectric, with TestBackend and AdHosts started before each test
 * and the PreferencesHelper singleton and MainApp's user cleared. A test finds the Headlines or
 * Video fragment, then the PostListFragment for a category code, and polls with waitFor until that
 * page's WrapperAdapter holds enough items. waitFor idles the main looper and sleeps 25 ms between
 * checks. Rows are checked by creating and binding view holders straight through the adapter, and
 * taps by reading the next started activity from the application's shadow. Each launched
 * activity's controller goes into mControllers and is destroyed in tearDown. restartBackend puts
 * TestBackend's server back by reflection after a test has stopped it.
 */
package com.misaren.tomatoaspect.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.misaren.tomatoaspect.AdHosts;
import com.misaren.tomatoaspect.MainApp;
import com.misaren.tomatoaspect.R;
import com.misaren.tomatoaspect.TestBackend;
import com.misaren.tomatoaspect.activity.MainActivity;
import com.misaren.tomatoaspect.activity.general.WebViewActivity;
import com.misaren.tomatoaspect.activity.general.WebViewCommentActivity;
import com.misaren.tomatoaspect.activity.mine.SearchActivity;
import com.misaren.tomatoaspect.adapter.base.WrapperAdapter;
import com.misaren.tomatoaspect.data.Advertising;
import com.misaren.tomatoaspect.data.Constants;
import com.misaren.tomatoaspect.data.repository.PostsRepository;
import com.misaren.tomatoaspect.data.user.TomatoAll;
import com.misaren.tomatoaspect.data.user.UserInfoDetail;
import com.misaren.tomatoaspect.data.wordpress.PostsBean;
import com.misaren.tomatoaspect.holder.AdvertisingImageHolder;
import com.misaren.tomatoaspect.holder.LastTimeHolder;
import com.misaren.tomatoaspect.holder.PostGalleryHolder;
import com.misaren.tomatoaspect.holder.PostHolder;
import com.misaren.tomatoaspect.holder.PostImageHolder;
import com.misaren.tomatoaspect.holder.PostVideoHolder;
import com.misaren.tomatoaspect.holder.PostVideoRecommendHolder;
import com.misaren.tomatoaspect.utils.PreferencesHelper;
import com.misaren.tomatoaspect.utils.app.StorageHelper;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.net.BindException;
import java.net.URI;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicBoolean;

import io.reactivex.functions.Consumer;

import backend.BackendServer;

/**
 * The Headlines and Video tabs of the main screen against the backend stand-in, as a new user.
 */
@RunWith(RobolectricTestRunner.class)
public class FeedsTest {

    @Before
    public void setUp() throws Exception {
        // each test is a new user: the preferences of an earlier test's application are not read
        Field preferences = PreferencesHelper.class.getDeclaredField("mInstance");
        // The field is private, so reflection is needed; passing null as the target sets the
        // static field.
        preferences.setAccessible(true);
        preferences.set(null, null);
        // Clears the user cached in MainApp, so the screen starts with no logged-in user.
        MainApp.setUserInfo(null);
        TestBackend.start();
        // AdHosts is started next to the backend before every test.
        AdHosts.start();
    }

    @Test
    public void recommendedFeedDrawsEachPostTypeAndATapOpensThePost() throws Exception {
        MainActivity activity = launch();
        final PostListFragment page = page(headlines(activity), Constants.RECOMMENDED_ARTICLE);
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Waits for a first batch of at least ten items before anything is inspected.
                return adapter(page).getCount() >= 10;
            }
        });
        RecyclerView list = list(page);
        WrapperAdapter<Object> adapter = adapter(page);
        // scrolling to the end loads more: posts not shown yet are appended
        final int shown = ids(adapter.getDataList()).size();
        // Scrolls to position getCount, one past the last item, so the list reaches its end and
        // asks for more.
        list.scrollToPosition(adapter.getCount());
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return ids(adapter(page).getDataList()).size() > shown;
            }
        });
        Set<Class<?>> drawn = new HashSet<>();
        for (int i = 0; i < adapter.getCount(); i++) {
            Object item = adapter.getItem(i);
            // A holder is built off-screen for every item and bound at that item's index, so each
            // row type is drawn without needing a layout pass.
            RecyclerView.ViewHolder holder = adapter.createViewHolder(list, adapter.getItemViewType(i));
            adapter.bindViewHolder(holder, i);
            if (item instanceof PostsBean) {
                PostsBean post = (PostsBean) item;
                // Expected holder: a video post gets PostVideoRecommendHolder. Otherwise 0 images
                // gets PostHolder, 1 image PostImageHolder, and 2 or more PostGalleryHolder. For
                // example, a post with 3 images and no video expects the gallery holder.
                Class<?> expected = post.getHas_video() ? PostVideoRecommendHolder.class
                        : post.getImages().size() == 0 ? PostHolder.class
                        : post.getImages().size() == 1 ? PostImageHolder.class : PostGalleryHolder.class;
                assertEquals(post.getTitle(), expected, holder.getClass());
                // Video rows show the title in tv_view_diver; every other post row shows it in
                // tv_title.
                int title = post.getHas_video() ? R.id.tv_view_diver : R.id.tv_title;
                assertEquals(post.getTitle(), ((TextView) holder.itemView.findViewById(title)).getText().toString());
                drawn.add(holder.getClass());
            }
        }
        // All four holder classes must have been drawn, so the loaded posts have to cover every
        // post type.
        assertEquals(4, drawn.size());

        headlines(activity).getView().findViewById(R.id.feed_top_search_hint).performClick();
        // The search hint is expected to start SearchActivity, which is read from the application
        // shadow.
        Intent search = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(SearchActivity.class.getName(), search.getComponent().getClassName());

        PostsBean first = (PostsBean) adapter.getItem(0);
        list.scrollToPosition(0);
        // Gives the main looper 100 ms after scrolling back, so position 0 is laid out and has a
        // holder to click.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        list.findViewHolderForAdapterPosition(0).itemView.performClick();
        Intent opened = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(WebViewCommentActivity.class.getName(), opened.getComponent().getClassName());
        // The extras are compared through their toString, so the post URL only has to appear in
        // some extra.
        assertTrue(opened.getExtras().toString().contains(first.getUrl()));

        // a video post without an image is drawn too
        for (int i = 0; i < adapter.getCount(); i++) {
            if (adapter.getItem(i) instanceof PostsBean && ((PostsBean) adapter.getItem(i)).getHas_video()) {
                ((PostsBean) adapter.getItem(i)).getImages().clear();
                RecyclerView.ViewHolder holder = adapter.createViewHolder(list, adapter.getItemViewType(i));
                adapter.bindViewHolder(holder, i);
                assertEquals(((PostsBean) adapter.getItem(i)).getTitle(), ((TextView) holder.itemView.findViewById(R.id.tv_view_diver)).getText().toString());
                break;
            }
        }
    }

    @Test
    public void anotherChannelListsThatChannelsPosts() throws Exception {
        MainActivity activity = launch();
        HeadlinesFragment headlines = headlines(activity);
        ((ViewPager) headlines.getView().findViewById(R.id.vp)).setCurrentItem(1);
        final PostListFragment page = page(headlines, 1);
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return adapter(page).getCount() >= 5;
            }
        });
        for (Object item : adapter(page).getDataList()) {
            if (item instanceof PostsBean) {
                assertEquals(1, ((PostsBean) item).getCategory_id());
            }
        }
    }

    @Test
    public void pullingDownAddsNewerPostsAboveTheReadUpToHereRow() throws Exception {
        MainActivity activity = launch();
        final PostListFragment page = page(headlines(activity), Constants.RECOMMENDED_ARTICLE);
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return adapter(page).getCount() >= 10;
            }
        });
        // The ids on screen before the refresh; posts added above the marker row must not be among
        // them.
        Set<Integer> shown = ids(adapter(page).getDataList());
        SwipeRefreshLayout swipe = page.getView().findViewById(R.id.swipe_refresh);
        // onRefresh is called through the layout's private mListener field, the same callback a
        // pull gesture would fire.
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(swipe)).onRefresh();
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // lastTimeRow returns -1 when there is no marker. A value above 0 means at least
                // one item now sits above the marker row.
                return lastTimeRow(adapter(page).getDataList()) > 0;
            }
        });
        List<Object> items = adapter(page).getDataList();
        int row = lastTimeRow(items);
        // Every post above the marker must be new, that is, not among the ids recorded before the
        // refresh.
        for (int i = 0; i < row; i++) {
            if (items.get(i) instanceof PostsBean) {
                assertFalse(shown.contains(((PostsBean) items.get(i)).getId()));
            }
        }
        RecyclerView.ViewHolder holder = adapter(page).createViewHolder(list(page), adapter(page).getItemViewType(row));
        assertEquals(LastTimeHolder.class, holder.getClass());
        // The spinner must have stopped once the refresh has finished.
        assertFalse(swipe.isRefreshing());

        // tapping the row refreshes again; every post is shown by now, so the row goes and the hint says so
        adapter(page).bindViewHolder(holder, row);
        // The click only works after the holder has been bound at the marker's position.
        holder.itemView.performClick();
        final TextView hint = page.getView().findViewById(R.id.tv_recommend_hint);
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Both must hold: the marker row is gone (-1) and the hint text starts with the
                // expected prefix.
                return lastTimeRow(adapter(page).getDataList()) < 0 && hint.getText().toString().startsWith("小编");
            }
        });
    }

    @Test
    public void editedChannelsChangeTheTabsAndSurviveARestart() throws Exception {
        MainActivity activity = launch();
        HeadlinesFragment headlines = headlines(activity);
        // Opens the channel dialog; idling lets its fragment transaction run before clickChannel
        // looks it up by tag.
        headlines.getView().findViewById(R.id.icon_category).performClick();
        idle();
        // Tapping a subscribed channel removes it: the tab count drops to 3 and the third tab
        // shows the channel that followed it.
        clickChannel(headlines, "体育");
        assertEquals(3, tabs(headlines).getTabCount());
        assertEquals("科技", tabs(headlines).getTabAt(2).getText().toString());

        // A second launch must keep the edited list of 3 tabs, so the edit was persisted.
        HeadlinesFragment restarted = headlines(launch());
        assertEquals(3, tabs(restarted).getTabCount());
        restarted.getView().findViewById(R.id.icon_category).performClick();
        idle();
        clickChannel(restarted, "体育");
        // Tapping the same channel again subscribes it back. It is appended as the fourth tab and
        // gets its own page.
        assertEquals(4, tabs(restarted).getTabCount());
        assertEquals("体育", tabs(restarted).getTabAt(3).getText().toString());
        assertNotNull(page(restarted, 3));
    }

    @Test
    public void ownAdAppearsInALongListAndATapOpensItAndIsReported() throws Exception {
        // A saved user with an id and share id is logged in, so there is a user whose tomato count
        // can be read.
        UserInfoDetail user = new UserInfoDetail();
        user.setId(12);
        user.setShare_id("S0012TOMATO");
        StorageHelper.saveUserMsg(user);
        // With -1, tomato waits for any count and returns the count before the ad is tapped.
        final int before = tomato(-1);
        MainActivity activity = launch();
        final PostListFragment page = page(headlines(activity), Constants.RECOMMENDED_ARTICLE);
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // An ad index above 0 means the ad is placed after at least one other item.
                return adRow(adapter(page).getDataList()) > 0;
            }
        });
        WrapperAdapter<Object> adapter = adapter(page);
        int row = adRow(adapter.getDataList());
        Advertising ad = (Advertising) adapter.getItem(row);
        RecyclerView.ViewHolder holder = adapter.createViewHolder(list(page), adapter.getItemViewType(row));
        adapter.bindViewHolder(holder, row);
        assertEquals(AdvertisingImageHolder.class, holder.getClass());
        assertEquals(ad.getTitle(), ((TextView) holder.itemView.findViewById(R.id.tv_title)).getText().toString());
        holder.itemView.performClick();
        Intent opened = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(WebViewActivity.class.getName(), opened.getComponent().getClassName());
        // Waits until the server's count has risen by exactly 5. For example, a starting count of
        // 20 must reach 25, or the test fails with "timed out".
        tomato(before + 5);
    }

    /** The user's tomatoes from the backend, once they equal the expected count (any count for -1). */
    private static int tomato(final int expected) throws Exception {
        // -1 means no answer has arrived yet; real counts are 0 or more.
        final int[] tomato = {-1};
        final AtomicBoolean asking = new AtomicBoolean();
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                if (tomato[0] >= 0 && (expected < 0 || tomato[0] == expected)) {
                    return true;
                }
                // compareAndSet keeps one request in flight at a time. A new request starts on a
                // later poll only after the previous answer has reset the flag.
                if (asking.compareAndSet(false, true)) {
                    PostsRepository.getTomato().subscribe(new Consumer<TomatoAll>() {
                        @Override
                        public void accept(TomatoAll all) {
                            tomato[0] = all.getTomato();
                            asking.set(false);
                        }
                    });
                }
                return false;
            }
        });
        return tomato[0];
    }

    @Test
    public void videoTabListsVideos() throws Exception {
        MainActivity activity = launch();
        ((ViewPager) activity.findViewById(R.id.viewPager)).setCurrentItem(1);
        idle();
        Fragment video = null;
        // The last VideoFragment found is kept. If none is found, video stays null and page()
        // throws.
        for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof VideoFragment) {
                video = fragment;
            }
        }
        final PostListFragment page = page(video, Constants.RECOMMENDED_VIDEO);
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return adapter(page).getCount() >= 3;
            }
        });
        WrapperAdapter<Object> adapter = adapter(page);
        for (int i = 0; i < adapter.getCount(); i++) {
            if (adapter.getItem(i) instanceof PostsBean) {
                assertTrue(((PostsBean) adapter.getItem(i)).getHas_video());
                // Every post row in the video feed must be drawn with PostVideoHolder.
                assertEquals(PostVideoHolder.class, adapter.createViewHolder(list(page), adapter.getItemViewType(i)).getClass());
            }
        }

        // the tab's view made anew, as a pager does for a page that it let go, lists each channel once
        activity.getSupportFragmentManager().beginTransaction().detach(video).commitNow();
        activity.getSupportFragmentManager().beginTransaction().attach(video).commitNow();
        idle();
        // The page count must equal the length of the video_main array; a second set of pages
        // added on re-creation would push it past that.
        assertEquals(activity.getResources().getStringArray(R.array.video_main).length,
                ((ViewPager) video.getView().findViewById(R.id.viewPager)).getAdapter().getCount());
    }

    @Test
    public void withTheBackendStoppedTheRetryPageShowsAndRetryLoadsOnceItIsBack() throws Exception {
        // start() returns the running server, which is stopped at once, so the first feed load
        // fails.
        TestBackend.start().stop();
        try {
            MainActivity activity = launch();
            final PostListFragment page = page(headlines(activity), Constants.RECOMMENDED_ARTICLE);
            waitFor(new Callable<Boolean>() {
                @Override
                public Boolean call() {
                    View button = page.getView().findViewById(R.id.stub_state_retry);
                    return button != null && button.isShown();
                }
            });
            // A failed load must leave the list empty.
            assertEquals(0, adapter(page).getCount());
            // The backend is back before retry is tapped, so the retry can load the first batch.
            restartBackend();
            page.getView().findViewById(R.id.stub_state_retry).performClick();
            waitFor(new Callable<Boolean>() {
                @Override
                public Boolean call() {
                    return adapter(page).getCount() >= 10;
                }
            });
            assertFalse(page.getView().findViewById(R.id.stub_state_retry).isShown());
        } finally {
            // Runs even when an assertion fails, so later tests find a server. restartBackend
            // tolerates a server that is already up.
            restartBackend();
        }
    }

    @Test
    public void newUserSeesTheRedBagOnceAndTheRedHintUntilTapped() throws Exception {
        MainActivity activity = launch();
        final PostListFragment page = page(headlines(activity), Constants.RECOMMENDED_ARTICLE);
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Waits for both the new-user dialog and the first items, since either may arrive
                // first.
                return ShadowDialog.getLatestDialog() != null && adapter(page).getCount() > 0;
            }
        });
        // Closing the dialog must clear the first-open-dialog flag in StorageHelper.
        ShadowDialog.getLatestDialog().findViewById(R.id.ib_shut_down).performClick();
        assertFalse(StorageHelper.isFirstOpenDialog());
        View hint = page.getView().findViewById(R.id.iv_red_hint);
        assertTrue(hint.isShown());
        hint.performClick();
        assertFalse(hint.isShown());
        assertFalse(StorageHelper.isFirstOpenRed());
    }

    @After
    public void tearDown() {
        // the screens' subscriptions (RxBus refresh events) end with them
        for (ActivityController<MainActivity> controller : mControllers) {
            // Same teardown order as setup in reverse: pause, stop, destroy.
            controller.pause().stop().destroy();
        }
    }

    // ---- helpers

    private final List<ActivityController<MainActivity>> mControllers = new ArrayList<>();

    private MainActivity launch() {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        mControllers.add(controller);
        // Runs pending main-looper work, so the screen's fragments are attached before the tests
        // look them up.
        idle();
        return controller.get();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void waitFor(Callable<Boolean> condition) throws Exception {
        // Up to 400 checks with 25 ms sleeps gives at least about 10 seconds before the test fails
        // with "timed out".
        for (int i = 0; i < 400; i++) {
            idle();
            if (condition.call()) {
                return;
            }
            Thread.sleep(25);
        }
        fail("timed out");
    }

    private static HeadlinesFragment headlines(MainActivity activity) {
        for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof HeadlinesFragment) {
                return (HeadlinesFragment) fragment;
            }
        }
        // Throws AssertionError, so a missing fragment reads as a test failure.
        throw new AssertionError("no HeadlinesFragment");
    }

    /** The channel page of this category code. */
    private static PostListFragment page(Fragment parent, int type) {
        for (Fragment fragment : parent.getChildFragmentManager().getFragments()) {
            // Pages are matched on their Headlines_type argument; a page without arguments would
            // throw here.
            if (fragment instanceof PostListFragment && fragment.getArguments().getInt("Headlines_type") == type) {
                return (PostListFragment) fragment;
            }
        }
        throw new AssertionError("no page " + type);
    }

    private static RecyclerView list(PostListFragment page) {
        return page.getView().findViewById(R.id.recycler);
    }

    @SuppressWarnings("unchecked")
    private static WrapperAdapter<Object> adapter(PostListFragment page) {
        return (WrapperAdapter<Object>) list(page).getAdapter();
    }

    private static TabLayout tabs(HeadlinesFragment headlines) {
        return headlines.getView().findViewById(R.id.tab);
    }

    /** Taps the channel with this name in the open channel dialog, then closes the dialog. */
    private static void clickChannel(HeadlinesFragment headlines, String name) {
        ChannelDialogFragment dialog = (ChannelDialogFragment) headlines.getChildFragmentManager().findFragmentByTag("CHANNEL");
        RecyclerView channels = dialog.getView().findViewById(R.id.recyclerView);
        boolean clicked = false;
        // Searches only the channel views currently laid out, and clicks the first one whose text
        // equals the name.
        for (int i = 0; i < channels.getChildCount() && !clicked; i++) {
            View child = channels.getChildAt(i);
            if (child instanceof TextView && name.equals(((TextView) child).getText().toString())) {
                child.performClick();
                clicked = true;
            }
        }
        assertTrue(name, clicked);
        idle();
        // A page's posts arriving lays the pager out again while the dialog is still open.
        View pager = headlines.getView().findViewById(R.id.vp);
        pager.forceLayout();
        // Measures the pager at an exact 480x800, which triggers that layout pass before the
        // dialog closes.
        pager.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        // The collapse icon closes the channel dialog; the idle after it applies the tab change.
        dialog.getView().findViewById(R.id.icon_collapse).performClick();
        idle();
    }

    private static Set<Integer> ids(List<Object> items) {
        Set<Integer> ids = new HashSet<>();
        for (Object item : items) {
            if (item instanceof PostsBean) {
                ids.add(((PostsBean) item).getId());
            }
        }
        return ids;
    }

    private static int lastTimeRow(List<Object> items) {
        for (int i = 0; i < items.size(); i++) {
            // The marker row is a PostsBean flagged isLastTime; the index of the first such item
            // is returned, or -1.
            if (items.get(i) instanceof PostsBean && ((PostsBean) items.get(i)).isLastTime()) {
                return i;
            }
        }
        return -1;
    }

    private static int adRow(List<Object> items) {
        for (int i = 0; i < items.size(); i++) {
            // Returns the index of the first Advertising item, or -1 when there is none.
            if (items.get(i) instanceof Advertising) {
                return i;
            }
        }
        return -1;
    }

    /** Brings the backend stand-in back on the port of the app's base URL setting. */
    private static void restartBackend() throws Exception {
        // sServer is TestBackend's private static server field, replaced below with a new server.
        Field server = TestBackend.class.getDeclaredField("sServer");
        server.setAccessible(true);
        try {
            // The port comes from the tomatoaspect.api system property, so the new server listens
            // where the app's base URL points.
            server.set(null, BackendServer.start(URI.create(System.getProperty("tomatoaspect.api")).getPort()));
        } catch (BindException alreadyBack) {
            // it is running
        }
    }
}
