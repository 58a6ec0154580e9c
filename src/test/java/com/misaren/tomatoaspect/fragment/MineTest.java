/*
 * Drives the Mine tab and each screen it opens under Robolectric, logging in a fresh user by phone
 * code before every test and checking what the screens show against the server that TestBackend
 * starts. Tests build activities, then poll with waitFor until asynchronous loads reach the main
 * looper. Opened screens are checked through drainStarted and assertOpened, which both consume
 * Robolectric's queue of started activities, so each test clears that queue before the tap it
 * checks. Lists and labels are read back as text run together by shown, so expectations can span
 * adjacent views.
 */
package com.misaren.tomatoaspect.fragment;

import static com.misaren.tomatoaspect.TestBackend.get;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContextWrapper;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.support.design.widget.BottomSheetDialog;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.misaren.tomatoaspect.AdHosts;
import com.misaren.tomatoaspect.MainApp;
import com.misaren.tomatoaspect.R;
import com.misaren.tomatoaspect.TestBackend;
import com.misaren.tomatoaspect.activity.MainActivity;
import com.misaren.tomatoaspect.activity.PostListActivity;
import com.misaren.tomatoaspect.activity.general.WebViewActivity;
import com.misaren.tomatoaspect.activity.general.WebViewCommentActivity;
import com.misaren.tomatoaspect.activity.mine.AboutActivity;
import com.misaren.tomatoaspect.activity.mine.FeedbackActivity;
import com.misaren.tomatoaspect.activity.mine.FollowActivity;
import com.misaren.tomatoaspect.activity.mine.FollowUserActivity;
import com.misaren.tomatoaspect.activity.mine.IncomeDetailsActivity;
import com.misaren.tomatoaspect.activity.mine.InvitationBenefitsActivity;
import com.misaren.tomatoaspect.activity.mine.QRCodeEncoderActivity;
import com.misaren.tomatoaspect.activity.mine.SearchActivity;
import com.misaren.tomatoaspect.activity.mine.SettingActivity;
import com.misaren.tomatoaspect.activity.mine.UserInfoActivity;
import com.misaren.tomatoaspect.activity.mine.WithdrawRecordingActivity;
import com.misaren.tomatoaspect.adapter.SearchAdapter;
import com.misaren.tomatoaspect.adapter.base.WrapperAdapter;
import com.misaren.tomatoaspect.data.collection.Favorites;
import com.misaren.tomatoaspect.data.repository.PostsRepository;
import com.misaren.tomatoaspect.data.user.UserInfoDetail;
import com.misaren.tomatoaspect.data.wordpress.PostsBean;
import com.misaren.tomatoaspect.event.LoginEvent;
import com.misaren.tomatoaspect.event.UpdateTomatoEvent;
import com.misaren.tomatoaspect.utils.PreferencesHelper;
import com.misaren.tomatoaspect.utils.RxBus;
import com.misaren.tomatoaspect.utils.TimeUtils;
import com.misaren.tomatoaspect.utils.Utils;
import com.misaren.tomatoaspect.utils.app.StorageHelper;
import com.misaren.tomatoaspect.view.LSettingItem;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import io.reactivex.functions.Consumer;

import backend.BackendServer;

/**
 * The Mine tab and the screens it opens, against the backend stand-in, as a user logged in by the
 * app's own login path.
 */
@RunWith(RobolectricTestRunner.class)
public class MineTest {
    /**
     * Counter behind the login phone numbers; it is static so every test in the run, not just
     * every instance, gets a number no earlier login used.
     */
    private static int sPhone;
    /**
     * Server handle, read by logIn for the last SMS sent to a phone.
     */
    private BackendServer mBackend;
    /**
     * The user logged in by setUp, saved as the app's current user unless a test saves another.
     */
    private UserInfoDetail mUser;

    @BeforeClass
    public static void startBackend() {
        // before any application of this class starts, so that the app's base URL setting points at it
        TestBackend.start();
    }

    @Before
    public void setUp() throws Exception {
        // a new user each test: the preferences of an earlier test's application are not read
        Field preferences = PreferencesHelper.class.getDeclaredField("mInstance");
        // The field is private, so reflection is the only way to clear it; nulling it makes the
        // next PreferencesHelper access build a new instance for this test's application.
        preferences.setAccessible(true);
        preferences.set(null, null);
        // Kept for lastSms; the server is already running from startBackend.
        mBackend = TestBackend.start();
        // Every test starts with its own new account, so tomato totals, favourites, follows and
        // history begin from that account's initial state.
        mUser = logIn("");
    }

    @Test
    public void mineTabShowsTheUserAndOpensEachEntry() throws Exception {
        AdHosts.start(); // the operator hosts of Api.java: the main screen asks the ad and promotion hosts
        get(PostsRepository.userSignIn());
        // Read from the server after sign-in, so the tab must show exactly this figure once its
        // own load finishes.
        final int tomato = get(PostsRepository.getTaskInfo()).getTomato();
        final MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Posting the event rather than going through the login screen gives the same switch with
        // the stored user.
        RxBus.post(new LoginEvent(mUser)); // as LoginActivity does: the main screen turns to this tab
        final View mine = mine(main).getView();
        // Both the points label and the promotion pop-up arrive asynchronously, so the test waits
        // for both before checking either.
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return text(mine, R.id.tv_tomato_points).equals(String.valueOf(tomato)) && promotion(main) != null;
            }
        });
        // 1000 from the new-user bonus plus 50 from the sign-in above, the same two records the
        // income list shows.
        assertEquals(1050, tomato); // the new-user bonus and today's sign-in, from task/info
        assertEquals(mUser.getNickname(), text(mine, R.id.tv_name));
        assertEquals(View.GONE, mine.findViewById(R.id.btn_login).getVisibility());
        LSettingItem balance = mine.findViewById(R.id.item_4);
        // The balance is the tomato count over 1000 in yuan: 1050 shows as 1.05, and 2500 further
        // down as 2.5.
        assertEquals("1.05元", balance.getRightText());

        // the promotion pop-up opens its page and is not offered again today
        promotion(main).findViewById(R.id.iv_redbag).performClick();
        assertOpened(WebViewActivity.class, "p/tomatoInvite/");
        // The date the pop-up was last offered is stored, so a later main screen on the same day
        // skips it.
        assertTrue(TimeUtils.IsToday(StorageHelper.getNowDayMine()));

        // Parallel to screens: entries[i] must open screens[i], and both arrays hold 13 items, so
        // an added entry needs its screen at the same index.
        int[] entries = {R.id.item_1, R.id.item_2, R.id.item_3, R.id.item_4, R.id.item_5, R.id.item_6, R.id.item_7,
                R.id.item_8, R.id.btn_code, R.id.rl_attention, R.id.rl_tomato_points, R.id.rl_collection, R.id.iv_author};
        Class<?>[] screens = {WebViewActivity.class, WebViewActivity.class, IncomeDetailsActivity.class,
                WebViewActivity.class, WebViewActivity.class, FeedbackActivity.class, SettingActivity.class,
                InvitationBenefitsActivity.class, QRCodeEncoderActivity.class, FollowActivity.class,
                IncomeDetailsActivity.class, PostListActivity.class, UserInfoActivity.class};
        for (int i = 0; i < entries.length; i++) {
            // Clears intents left by the previous click so that only this click's start can
            // satisfy the check.
            drainStarted();
            mine.findViewById(entries[i]).performClick();
            // An empty part matches any extras, including none, because String.valueOf of null
            // extras is the text null.
            assertOpened(screens[i], "");
        }

        // the game: its red dot goes for today, and the main screen hears of it
        final boolean[] heard = new boolean[1];
        // Subscribed before the click so the event is not missed; the one-element array lets the
        // anonymous consumer set a flag the test can read.
        RxBus.register(GameEvent.class).subscribe(new Consumer<GameEvent>() {
            @Override
            public void accept(GameEvent event) {
                heard[0] = true;
            }
        });
        LSettingItem game = mine.findViewById(R.id.item_9);
        // The red dot shows at first because this account has not opened the game today.
        assertEquals(View.VISIBLE, game.getmIvRightIcon().getVisibility());
        game.performClick();
        // Lets the click's posted work run so the dot, the stored date and the event are all in
        // place before the checks.
        idle();
        assertOpened(WebViewActivity.class, "game");
        assertEquals(View.GONE, game.getmIvRightIcon().getVisibility());
        assertTrue(heard[0]);
        assertTrue(TimeUtils.IsToday(StorageHelper.getGame()));

        // A pushed total replaces the shown points and recomputes the balance with the same rate
        // of 1000 to a yuan.
        RxBus.post(new UpdateTomatoEvent(2500));
        idle();
        assertEquals("2500", text(mine, R.id.tv_tomato_points));
        assertEquals("2.5元", balance.getRightText());

        // After logout the tab falls back to its logged-out layout: login button visible, name
        // hidden, balance blank.
        Utils.logout(false);
        idle();
        assertEquals(View.VISIBLE, mine.findViewById(R.id.btn_login).getVisibility());
        assertEquals(View.GONE, mine.findViewById(R.id.tv_name).getVisibility());
        assertEquals("", balance.getRightText());
    }

    @Test
    public void incomeDetailsListTheEarningsAndRewardOpeningThem() throws Exception {
        get(PostsRepository.userSignIn());
        // The test signs in first so that the income list has a sign-in record as well as the
        // new-user bonus.
        final IncomeDetailsActivity activity = Robolectric.buildActivity(IncomeDetailsActivity.class).setup().get();
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // The sign-in record is awaited first; the bonus record is then checked from the
                // same loaded list.
                return shown(activity.findViewById(R.id.recycler_view)).contains("+50番茄");
            }
        });
        String list = shown(activity.findViewById(R.id.recycler_view));
        assertTrue(list, list.contains("新用户红包") && list.contains("+1000番茄"));
        // opening the page is rewarded once (task/open_income_detail)
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Polls the server on each try: 1050 before opening the page, plus 100 for the
                // first opening, gives 1150.
                return get(PostsRepository.getTaskInfo()).getTomato() == 1150;
            }
        });
        activity.findViewById(R.id.btn_withdraw).performClick();
        assertOpened(WebViewActivity.class, "withdraw");
        // sharing the income offers the share sheet
        activity.findViewById(R.id.more_income).performClick();
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // The sheet is shown after asynchronous work, so the latest dialog is re-read on
                // each poll.
                return ShadowDialog.getLatestDialog() instanceof BottomSheetDialog && ShadowDialog.getLatestDialog().isShowing();
            }
        });
    }

    @Test
    public void codePosterDecodesToTheUsersShareLink() throws Exception {
        final QRCodeEncoderActivity activity = Robolectric.buildActivity(QRCodeEncoderActivity.class).setup().get();
        final ImageView poster = activity.findViewById(R.id.imageView);
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // The poster is drawn asynchronously; until then the view holds no bitmap
                // drawable.
                return poster.getDrawable() instanceof BitmapDrawable;
            }
        });
        Bitmap bitmap = ((BitmapDrawable) poster.getDrawable()).getBitmap();
        // getPixels fills the array row by row, width times height ints, which is the layout
        // RGBLuminanceSource expects.
        int[] pixels = new int[bitmap.getWidth() * bitmap.getHeight()];
        bitmap.getPixels(pixels, 0, bitmap.getWidth(), 0, 0, bitmap.getWidth(), bitmap.getHeight());
        // The zxing reader throws if no code is found, so a poster without a readable code fails
        // the test here.
        String decoded = new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(
                new RGBLuminanceSource(bitmap.getWidth(), bitmap.getHeight(), pixels)))).getText();
        // The link carries both the user's id and share id, so a wrong or missing field changes
        // the decoded text.
        assertEquals("http://share.example/task/qrcode/showing_income?uid=" + mUser.getId() + "&sid="
                + mUser.getShare_id(), decoded);

        // a tap shares it to WeChat, which this machine does not have
        poster.performClick();
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // The toast is the app's answer when the sharing client is missing from the
                // device.
                return "您还未安装微信客户端".equals(ShadowToast.getTextOfLatestToast());
            }
        });

        // without an avatar to fetch, the poster carries the default one
        MainApp.getUserInfo().setAvatar("");
        // A new activity is built after the change because the poster is composed when the screen
        // starts.
        final ImageView without = Robolectric.buildActivity(QRCodeEncoderActivity.class).setup().get().findViewById(R.id.imageView);
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return without.getDrawable() instanceof BitmapDrawable;
            }
        });
    }

    @Test
    public void invitationEarningsListTheInvitedUser() throws Exception {
        // The inviter is the setUp user; logIn below registers a second account with the inviter's
        // share id as its invite code.
        UserInfoDetail inviter = mUser;
        UserInfoDetail friend = logIn(inviter.getShare_id());
        // logIn saved the friend as current user, so the inviter is saved back before the screen
        // reads whose earnings to list.
        StorageHelper.saveUserMsg(inviter);
        final InvitationBenefitsActivity activity = Robolectric.buildActivity(InvitationBenefitsActivity.class).setup().get();
        // Nickname and amount sit in adjacent views, and shown joins them without a gap, so the
        // row reads as one string.
        final String row = friend.getNickname() + "合计贡献收益 +500";
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return shown(activity.findViewById(R.id.recycler)).contains(row);
            }
        });
    }

    @Test
    public void withdrawalIsListedInTheRecords() throws Exception {
        get(PostsRepository.wxBind("wx-mine-" + mUser.getId()));
        get(PostsRepository.withdraw("1", "张三"));
        // A withdrawal of one yuan is made through the API first, after binding an account, so the
        // records have one entry.
        final WithdrawRecordingActivity activity = Robolectric.buildActivity(WithdrawRecordingActivity.class).setup().get();
        final RecyclerView list = activity.findViewById(R.id.recycler_view);
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // The total field shows 1.00 for that one-yuan request while nothing has yet been
                // paid out, hence 0.00 below.
                return shown(list).contains("1元") && text(activity, R.id.tv_all_tomato).equals("1.00");
            }
        });
        assertEquals("0.00", text(activity, R.id.tv_already_tomato));
        assertTrue(shown(list).contains("审核中"));
        // a record opens its details
        View record = list.findViewHolderForAdapterPosition(1).itemView;
        // Tapping expands the record in place, so the details are looked for in the same list
        // rather than a new screen.
        record.performClick();
        idle();
        assertTrue(shown(list), shown(list).contains("收款人: 张三"));
    }

    @Test
    public void followedAuthorAndFavouritedPostAreListed() throws Exception {
        PostsBean found = null;
        // Keeps the last post of the page without images; that post is the one followed, opened
        // and favourited below.
        for (PostsBean each : get(PostsRepository.getMediaPosts(1, 2))) {
            if (each.getImages().isEmpty()) {
                found = each;
            }
        }
        final PostsBean post = found;
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        // Started from a plain host so the start intent, with the author's extras, can be taken
        // from the queue and given to buildActivity.
        FollowUserActivity.start(host, post.getMedia_id(), post.getMedia_avatar(), post.getMedia_name());
        final FollowUserActivity author = Robolectric.buildActivity(FollowUserActivity.class, drainStarted()).setup().get();
        final Button follow = author.findViewById(R.id.btn_collection);
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // The button is wired only after the follow state loads, so both the label and a
                // listener are awaited before the click.
                return follow.getText().toString().equals("+关注") && follow.hasOnClickListeners();
            }
        });
        follow.performClick();
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return follow.getText().toString().equals("已关注");
            }
        });

        final FollowActivity follows = Robolectric.buildActivity(FollowActivity.class).setup().get();
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return shown(follows.findViewById(R.id.recycler)).contains(post.getMedia_name());
            }
        });
        ((RecyclerView) follows.findViewById(R.id.recycler)).findViewHolderForAdapterPosition(0).itemView.performClick();
        FollowUserActivity page = Robolectric.buildActivity(FollowUserActivity.class, drainStarted()).setup().get();
        final RecyclerView posts = page.findViewById(R.id.recycler_view);
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return shown(posts).contains(post.getTitle());
            }
        });
        // Every post on the author page must belong to that author, not just the one looked for.
        for (Object each : ((WrapperAdapter<?>) posts.getAdapter()).getDataList()) {
            assertEquals(post.getMedia_id(), ((PostsBean) each).getMedia_id());
        }
        // The same post is then opened from the author page and, after favouriting, from the
        // favourites list.
        openPost(posts, post);

        get(PostsRepository.addCollect(post.getId()));
        PostListActivity favourites = Robolectric.buildActivity(PostListActivity.class).setup().get();
        final RecyclerView favourite = favourites.findViewById(R.id.recycler);
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return shown(favourite).contains(post.getTitle());
            }
        });
        openPost(favourite, post);
    }

    @Test
    public void favouritesRefreshFromTheFirstPageAndOpenAPostWithoutImages() throws Exception {
        // Sixteen favourites, enough for the list to need more than one load as it is scrolled.
        final int[] posts = {101, 102, 103, 105, 201, 202, 203, 301, 302, 303, 401, 402, 403, 501, 502, 503};
        for (int id : posts) {
            get(PostsRepository.addCollect(id));
        }
        PostListActivity favourites = Robolectric.buildActivity(PostListActivity.class).setup().get();
        final RecyclerView list = favourites.findViewById(R.id.recycler);
        final WrapperAdapter<?> adapter = (WrapperAdapter<?>) list.getAdapter();
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Scrolling to the last row on each poll brings the load-more row into view, which
                // asks for the next page until all 16 are in.
                list.scrollToPosition(adapter.getItemCount() - 1);
                return adapter.getCount() == posts.length;
            }
        });
        get(PostsRepository.cancelCollection(101));
        // After one favourite is removed, a refresh must reload from the first page: 16 less 1
        // gives 15, while appending a fresh first page to the old rows would give more.
        refresh(favourites.findViewById(R.id.swipe_refresh));
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // The row count must also equal the data count, so no row beyond the 15 data rows
                // remains.
                return adapter.getCount() == posts.length - 1 && adapter.getItemCount() == adapter.getCount();
            }
        });

        int row = 0;
        // Skips video posts so the tapped row goes down the non-video path.
        while (((Favorites) adapter.getDataList().get(row)).getPost().getHas_video()) {
            row++;
        }
        ((Favorites) adapter.getDataList().get(row)).getPost().setImages(null);
        adapter.notifyItemChanged(row);
        tap(list, row);
        assertOpened(WebViewCommentActivity.class, "tomato.png");
    }

    @Test
    public void followsRefreshFromTheFirstPageAfterAPause() throws Exception {
        get(PostsRepository.addFollow(1));
        ActivityController<FollowActivity> controller = Robolectric.buildActivity(FollowActivity.class).setup();
        final WrapperAdapter<?> adapter = (WrapperAdapter<?>) ((RecyclerView) controller.get().findViewById(R.id.recycler)).getAdapter();
        Callable<Boolean> listedOnce = new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Checked on every poll, so a duplicate appended at any moment fails at once
                // instead of only at the end.
                assertTrue("the author is listed once", adapter.getCount() <= 1);
                return adapter.getCount() == 1 && adapter.getItemCount() == 1;
            }
        };
        waitFor(listedOnce);
        // The pause and resume come before the refresh so that a refresh after returning to the
        // screen is what gets checked.
        controller.pause().resume();
        refresh(controller.get().findViewById(R.id.swipe_refresh));
        waitFor(listedOnce);
    }

    @Test
    public void searchPagesOnAfterAPauseAndOpensAResultWithoutImages() throws Exception {
        ActivityController<SearchActivity> controller = Robolectric.buildActivity(SearchActivity.class).setup();
        // A single punctuation mark matches enough posts to need more than one page.
        search(controller.get(), "。");
        final RecyclerView list = controller.get().findViewById(R.id.recycler);
        final WrapperAdapter<?> results = (WrapperAdapter<?>) list.getAdapter();
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Scrolls to the bottom until more than ten results have loaded, which needs the
                // load-more row to fire at least once.
                if (results.getCount() > 10) {
                    return true;
                }
                list.scrollToPosition(results.getItemCount() - 1);
                return false;
            }
        });
        final int loaded = results.getCount();
        controller.pause().resume();
        // the load-more row comes into view again
        results.notifyItemChanged(results.getCount());
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // The pages loaded before the pause must not be dropped or replaced by a first
                // page.
                assertTrue("the loaded pages stay", results.getCount() >= loaded);
                list.scrollToPosition(results.getItemCount() - 1);
                // Done when no row beyond the data rows is left, that is, when loading has reached
                // the end.
                return results.getItemCount() == results.getCount();
            }
        });
        // The count loaded before the pause equals the final count, so the rebind after resuming
        // fetched no further results.
        assertEquals(loaded, results.getCount());

        int row = 0;
        while (((PostsBean) results.getDataList().get(row)).getHas_video()) {
            row++;
        }
        PostsBean post = (PostsBean) results.getDataList().get(row);
        post.setImages(null);
        results.notifyItemChanged(row);
        // Without images the row opens the comment web page for the post's URL, which assertOpened
        // looks for in the extras.
        tap(list, row);
        assertOpened(WebViewCommentActivity.class, post.getUrl());
    }

    @Test
    public void searchHistoryOutlivesARestartAndIsCleared() throws Exception {
        ActivityController<SearchActivity> first = Robolectric.buildActivity(SearchActivity.class).setup();
        search(first.get(), "足球");
        search(first.get(), "手机");
        // Destroying the first activity shows that the history is stored beyond the activity that
        // wrote it.
        first.pause().stop().destroy();

        SearchActivity again = Robolectric.buildActivity(SearchActivity.class).setup().get();
        idle();
        RecyclerView list = again.findViewById(R.id.recycler);
        SearchAdapter history = (SearchAdapter) list.getAdapter();
        // Newest first: the later search is the first entry.
        assertEquals(2, history.getData().size());
        assertEquals("手机", history.getData().get(0).getContent());
        assertEquals("足球", history.getData().get(1).getContent());
        // the delete icon removes its own entry
        list.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.iv_search_delete).performClick();
        idle();
        assertEquals(1, history.getData().size());
        assertEquals("足球", history.getData().get(0).getContent());
        // a tapped entry is searched again
        list.findViewHolderForAdapterPosition(1).itemView.performClick();
        assertEquals("足球", ((EditText) again.findViewById(R.id.ed_search)).getText().toString());
        waitForResults(again, "足球");

        SearchActivity third = Robolectric.buildActivity(SearchActivity.class).setup().get();
        idle();
        // The clear button is found by its label anywhere inside the list's views.
        Button clear = find((ViewGroup) third.findViewById(R.id.recycler), "清空历史记录");
        clear.performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals("已清空", ShadowToast.getTextOfLatestToast());
        SearchActivity fourth = Robolectric.buildActivity(SearchActivity.class).setup().get();
        // A fresh activity reads the stored history, so an empty list shows the clear was stored
        // and not only shown.
        assertEquals(0, ((SearchAdapter) ((RecyclerView) fourth.findViewById(R.id.recycler)).getAdapter()).getData().size());
    }

    @Test
    public void feedbackIsSentAndEmptyFeedbackRefused() throws Exception {
        FeedbackActivity activity = Robolectric.buildActivity(FeedbackActivity.class).setup().get();
        EditText content = activity.findViewById(R.id.et_content);
        final Button submit = activity.findViewById(R.id.btn_submit);
        submit.performClick();
        // An empty submit is stopped locally with an error on the field, before any request.
        assertEquals("请输入反馈内容", content.getError().toString());
        content.setText("视频有时加载很慢");
        ((EditText) activity.findViewById(R.id.et_phone)).setText("12345678");
        // Contact text is entered alongside the content for the second, accepted submit.
        submit.performClick();
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return submit.getText().toString().equals("反馈已提交");
            }
        });
        assertEquals("您的反馈我们已经收到", ShadowToast.getTextOfLatestToast());
        submit.performClick();
        // Once sent, the button refuses a second submit with a toast instead of sending again.
        assertEquals("请不要重复提交", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void settingsClearTheCacheCheckForUpdatesAndLogOut() throws Exception {
        File cached = new File(RuntimeEnvironment.getApplication().getCacheDir(), "mine-test.bin");
        FileOutputStream out = new FileOutputStream(cached);
        // Three MiB of zeros, which the cache item reports as 3MB.
        out.write(new byte[3 * 1024 * 1024]);
        out.close();
        ActivityController<SettingActivity> controller = Robolectric.buildActivity(SettingActivity.class).setup();
        final SettingActivity activity = controller.get();
        final LSettingItem cache = activity.findViewById(R.id.item_remove);
        assertEquals("3MB", cache.getRightText());
        cache.performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Clearing finishes asynchronously, so the looper's clock is advanced two seconds before
        // the size and the file are checked.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals("0B", cache.getRightText());
        assertFalse(cached.exists());

        activity.findViewById(R.id.item_about).performClick();
        // The about screen is built from the intent the click started, so it gets the same extras
        // the app would pass.
        AboutActivity about = Robolectric.buildActivity(AboutActivity.class, drainStarted()).setup().get();
        assertEquals("番茄视角 V1.1.4", text(about, R.id.tv_version));

        final LSettingItem update = activity.findViewById(R.id.item_update);
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // The update check runs when settings open; the server reports a newer version
                // than the one this build shows.
                return update.getRightText().equals("发现新版本: V1.1.5");
            }
        });
        update.performClick();
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                Dialog dialog = ShadowDialog.getLatestDialog();
                // The dialog's content is read from its decor view, since the version text is
                // inside it.
                return dialog != null && dialog.isShowing() && shown(dialog.getWindow().getDecorView()).contains("1.1.5");
            }
        });

        activity.findViewById(R.id.btn_logout).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        // Confirming logout clears the stored user and the login state and closes settings.
        assertNull(StorageHelper.getUserMsg());
        assertFalse(Utils.isLogin());
        assertTrue(activity.isFinishing());
    }

    // ---- helpers

    private void search(SearchActivity activity, String word) throws Exception {
        ((EditText) activity.findViewById(R.id.ed_search)).setText(word);
        // Searches are run through the button, as a user would, and then checked by
        // waitForResults.
        activity.findViewById(R.id.btn_search).performClick();
        waitForResults(activity, word);
    }

    private void waitForResults(final SearchActivity activity, final String word) throws Exception {
        final RecyclerView list = activity.findViewById(R.id.recycler);
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Before results arrive the list may hold the history adapter, so the adapter type
                // is checked before the count.
                return list.getAdapter() instanceof WrapperAdapter && ((WrapperAdapter<?>) list.getAdapter()).getCount() > 0;
            }
        });
        for (Object each : ((WrapperAdapter<?>) list.getAdapter()).getDataList()) {
            PostsBean post = (PostsBean) each;
            // Each result must contain the word in its title, keywords or abstract; the title is
            // the failure message.
            assertTrue(post.getTitle(), (post.getTitle() + post.getKeywords() + post.getAbstractX()).contains(word));
        }
    }

    private static void openPost(RecyclerView list, PostsBean post) {
        // Clears earlier starts so that only the row click below can satisfy assertOpened.
        drainStarted();
        List<?> items = ((WrapperAdapter<?>) list.getAdapter()).getDataList();
        for (int i = 0; i < items.size(); i++) {
            Object item = items.get(i);
            // Favourites wrap the post while other lists hold it directly; each row with a
            // matching id is clicked, and the data index is used as its adapter position.
            if ((item instanceof Favorites ? ((Favorites) item).getPost().getId() : ((PostsBean) item).getId()) == post.getId()) {
                list.findViewHolderForAdapterPosition(i).itemView.performClick();
            }
        }
        assertOpened(WebViewCommentActivity.class, post.getUrl());
    }

    /** The Mine tab's fragment of the main screen. */
    private static MineFragment mine(MainActivity main) {
        // Throws an AssertionError if the main screen has no such fragment.
        for (Fragment fragment : main.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof MineFragment) {
                return (MineFragment) fragment;
            }
        }
        throw new AssertionError("no MineFragment");
    }

    /** The promotion pop-up over this main screen, when it shows. */
    private static Dialog promotion(MainActivity main) {
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            // A dialog's context wraps its activity, so the base context is compared to tell this
            // main screen's pop-up from others; the red-bag view singles out the promotion.
            if (dialog.isShowing() && ((ContextWrapper) dialog.getContext()).getBaseContext() == main
                    && dialog.findViewById(R.id.iv_redbag) != null) {
                return dialog;
            }
        }
        return null;
    }

    private UserInfoDetail logIn(String inviteCode) {
        // Eleven digits: the first call gives 13600000001; past 9999 the padded field widens and
        // the number grows a digit.
        String phone = String.format("1360000%04d", ++sPhone);
        get(PostsRepository.getPhoneCode(phone));
        // The code is taken as the first run of at least four digits in the SMS text.
        Matcher code = Pattern.compile("\\d{4,}").matcher(mBackend.lastSms(phone));
        // Fails here when the SMS holds no such digits, before a login is tried with no code.
        assertTrue(code.find());
        UserInfoDetail user = get(PostsRepository.login(inviteCode, phone, code.group()));
        // Saved so the app treats this account as the one logged in.
        StorageHelper.saveUserMsg(user);
        return user;
    }

    /** The last screen started since the last call (other intents, such as permission requests, aside). */
    private static Intent drainStarted() {
        // Returns null when nothing with a component was started; the queue is emptied either way.
        Intent last = null;
        for (Intent next; (next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null; ) {
            // Intents without a component, such as permission requests, are skipped.
            if (next.getComponent() != null) {
                last = next;
            }
        }
        return last;
    }

    /** This screen was started (with this text in its extras) since the last look. */
    private static void assertOpened(Class<?> screen, String part) {
        // Collects every intent looked at, so a failure shows what was started instead.
        String started = "";
        for (Intent next; (next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null; ) {
            // Intents before a match are consumed and dropped; those after it stay queued for the
            // next look.
            started += next.getComponent() + " " + next.getExtras() + "\n";
            // Matches the class name exactly and finds the text anywhere in the extras' string
            // form.
            if (next.getComponent() != null && next.getComponent().getClassName().equals(screen.getName())
                    && String.valueOf(next.getExtras()).contains(part)) {
                return;
            }
        }
        fail(screen.getSimpleName() + " " + part + " not in:\n" + started);
    }

    /** A pull on the list, as SwipeRefreshLayout reports it. */
    private static void refresh(View swipe) throws Exception {
        // The listener is private to SwipeRefreshLayout; calling it directly skips the pull
        // gesture and its animation.
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(swipe)).onRefresh();
    }

    /** Taps the row once it is laid out. */
    private static void tap(RecyclerView list, int row) {
        // The row may be off screen, and its view holder exists only once it is laid out.
        list.scrollToPosition(row);
        // A short idle lets the scroll and layout run before the holder is looked up.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        // Clears earlier starts so that the click is what a later assertOpened sees.
        drainStarted();
        list.findViewHolderForAdapterPosition(row).itemView.performClick();
    }

    private static Button find(ViewGroup group, String label) {
        // Depth-first: the first matching button in child order is returned, or null when none has
        // the label.
        for (int i = 0; i < group.getChildCount(); i++) {
            View child = group.getChildAt(i);
            if (child instanceof Button && label.equals(((Button) child).getText().toString())) {
                return (Button) child;
            }
            if (child instanceof ViewGroup && find((ViewGroup) child, label) != null) {
                return find((ViewGroup) child, label);
            }
        }
        return null;
    }

    /** All the text the view shows, its children's in order. */
    private static String shown(View view) {
        // A text view, buttons and edit texts included, gives its own text and stops there.
        if (view instanceof TextView) {
            return ((TextView) view).getText().toString();
        }
        StringBuilder text = new StringBuilder();
        // Groups join their children's text in child order with no separator; other views add
        // nothing.
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                text.append(shown(((ViewGroup) view).getChildAt(i)));
            }
        }
        return text.toString();
    }

    private static String text(View root, int id) {
        // Fails with a cast error if the id is not a text view, and with a null error if it is not
        // found.
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static void idle() {
        // Runs the tasks already due on the main looper without moving its clock.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void waitFor(Callable<Boolean> condition) throws Exception {
        // Up to 600 tries of 20 ms looper time plus 25 ms real sleep, about 15 s of real waiting,
        // before the test fails.
        for (int i = 0; i < 600; i++) {
            // Advancing the looper clock lets delayed posts and frames run, which a plain idle
            // would not.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20)); // lets layout frames run
            if (condition.call()) {
                return;
            }
            // The real sleep gives background threads, such as network calls, time to post their
            // results.
            Thread.sleep(25);
        }
        fail("timed out");
    }
}
