/*
 * Exercises WebViewCommentActivity and CommentActivity under Robolectric against TestBackend, as
 * the class comment lists. setUp starts the backend and clears MainApp's user, so each test begins
 * logged out unless it calls login. Pages are opened through a plain host activity whose next
 * started intent is then launched, the way a screen starts the page, and each controller from
 * launch is kept in mOpened so tearDown can close it. Network answers arrive on other threads, so
 * tests wait with await, which idles the main looper and polls a condition for up to 20 seconds.
 * Helpers reach the platform WebView inside the X5 view to fire onPageFinished and to call the
 * JavaScript bridge by reflection.
 */
package com.misaren.tomatoaspect.activity.general;

import android.app.Activity;
import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.misaren.tomatoaspect.MainApp;
import com.misaren.tomatoaspect.R;
import com.misaren.tomatoaspect.TestBackend;
import com.misaren.tomatoaspect.activity.mine.CommentActivity;
import com.misaren.tomatoaspect.adapter.CommentAdapter;
import com.misaren.tomatoaspect.data.repository.PostsRepository;
import com.misaren.tomatoaspect.data.user.Comment;
import com.misaren.tomatoaspect.data.user.CommentCount;
import com.misaren.tomatoaspect.data.user.TomatoAll;
import com.misaren.tomatoaspect.data.user.UserInfoDetail;
import com.misaren.tomatoaspect.data.wordpress.PostsBean;
import com.misaren.tomatoaspect.utils.app.StorageHelper;
import com.misaren.tomatoaspect.view.guide.HighLightGuideView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.DataInputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicReference;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import io.reactivex.functions.Consumer;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * The article page against the backend stand-in: a post opened from a screen, its comments,
 * writing and liking comments, the comment detail with replies, favourite, share, the empty
 * comment, the reading reward and the novice guide.
 */
@RunWith(RobolectricTestRunner.class)
public class WebViewCommentActivityTest {
    /**
     * Post id used only by the comment, like and reply test.
     */
    private static final int PID = 101;
    /**
     * Filled by launch and by the share-link test's hand-built controller; a controller built
     * inline and destroyed on the spot is not added.
     */
    private final List<ActivityController<?>> mOpened = new ArrayList<>();

    @Before
    public void setUp() {
        TestBackend.start();
        // Clears the in-memory user a previous test may have left behind.
        MainApp.setUserInfo(null);
    }

    @After
    public void tearDown() {
        // Takes each kept controller through pause, stop and destroy so no activity stays alive
        // into the next test.
        for (ActivityController<?> c : mOpened) c.pause().stop().destroy();
    }

    @Test
    public void openingPostShowsPageAndComments() {
        WebViewCommentActivity a = open(201, -1, true);
        // The loaded page URL carries the post id as its final query parameter.
        assertTrue(shadowOf(innerWebView(a)).getLastLoadedUrl().endsWith("pid=201"));
        final AtomicReference<CommentCount> held = new AtomicReference<>();
        // Reads the first comment page straight from the repository so the count label can be
        // compared with what the backend reports.
        PostsRepository.getCommentList(201, 1).subscribe(new Consumer<CommentCount>() {
            public void accept(CommentCount c) {
                held.set(c);
            }
        });
        await(held);
        assertEquals(String.valueOf(held.get().getCount()), ((TextView) a.findViewById(R.id.tv_unread_count)).getText().toString());
        assertTrue(contents(adapter(a)).contains("原来一直充错了。"));
    }

    @Test
    public void videoPostPlaysAboveComments() throws Exception {
        final AtomicReference<List<PostsBean>> posts = new AtomicReference<>();
        // Page 1 with four media posts; the first one supplies the URL, image, abstract, id and
        // post object passed to start.
        PostsRepository.getMediaPosts(1, 4).subscribe(new Consumer<List<PostsBean>>() {
            public void accept(List<PostsBean> p) {
                posts.set(p);
            }
        });
        await(posts);
        PostsBean post = posts.get().get(0);
        Activity host = launch(Activity.class, new Intent());
        WebViewCommentActivity.start(host, post.getUrl(), post.getImages().get(0), post.getAbstractX(), post.getId(), true, true, post);
        // start only records the intent on the host; launching that intent builds the page as the
        // app would.
        WebViewCommentActivity a = launch(WebViewCommentActivity.class, shadowOf(host).getNextStartedActivity());
        assertEquals(View.VISIBLE, a.findViewById(R.id.nice_video_player).getVisibility());
        assertEquals(View.VISIBLE, a.findViewById(R.id.fl_video).getVisibility());
        // In video mode the player and its frame show while the toolbar root is hidden.
        assertEquals(View.GONE, a.findViewById(R.id.ll_toolbar_root_view).getVisibility());
        // the stand-in serves the post's video as an MP4 clip
        HttpURLConnection video = (HttpURLConnection) new URL(post.getVideo_path()).openConnection();
        assertEquals("video/mp4", video.getContentType());
        // An MP4 file opens with a four-byte box size followed by the box type ftyp, so bytes 4 to
        // 7 of the first eight are compared.
        byte[] head = new byte[8];
        new DataInputStream(video.getInputStream()).readFully(head);
        assertEquals("ftyp", new String(head, 4, 4, StandardCharsets.US_ASCII));
    }

    @Test
    public void loggedInUserCommentsLikesAndReplies() {
        login("13900000101");
        final WebViewCommentActivity a = open(PID, -1, true);
        final TextView count = a.findViewById(R.id.tv_unread_count);
        // Count shown before writing; after two comments the label must read this plus two, for
        // example 5 becomes 7.
        final int before = Integer.parseInt(count.getText().toString());
        writeComment(a, "第一条评论");
        writeComment(a, "第二条评论");
        await(new Callable<Boolean>() {
            public Boolean call() {
                return String.valueOf(before + 2).equals(count.getText().toString()) && contents(adapter(a)).contains("第一条评论");
            }
        });
        assertTrue(contents(adapter(a)).contains("第二条评论"));

        final Comment first = find(adapter(a), "第一条评论");
        // RecyclerView positions run one ahead of getData indices here, so the comment at index i
        // is bound at position i + 1.
        View row = row(a, adapter(a).getData().indexOf(first) + 1);
        row.findViewById(R.id.tvLikeCount).performClick();
        await(new Callable<Boolean>() {
            public Boolean call() {
                return find(adapter(a), "第一条评论").isThumbs_up();
            }
        });
        // One like on a fresh comment takes its count from 0 to 1.
        assertEquals(1, find(adapter(a), "第一条评论").getLikes());

        // The position is worked out again from the current adapter data instead of reusing the
        // earlier row.
        row = row(a, adapter(a).getData().indexOf(find(adapter(a), "第一条评论")) + 1);
        // Tapping the row body, not the like count, must start CommentActivity, which is then
        // launched from that intent.
        row.performClick();
        Intent next = shadowOf(a).getNextStartedActivity();
        assertEquals(CommentActivity.class.getName(), next.getComponent().getClassName());
        final CommentActivity detail = launch(CommentActivity.class, next);
        writeComment(detail, "回复第一条");
        await(new Callable<Boolean>() {
            public Boolean call() {
                return contents(adapter(detail)).contains("回复第一条");
            }
        });
        // Tapping a reply in the detail list opens a dialog that release fills and sends.
        row(detail, adapter(detail).getData().indexOf(find(adapter(detail), "回复第一条")) + 1).performClick();
        release("回复那条回复");
        await(new Callable<Boolean>() {
            public Boolean call() {
                return contents(adapter(detail)).contains("回复那条回复");
            }
        });
        // A reply written to another reply is marked with reply type 1.
        assertEquals(1, find(adapter(detail), "回复那条回复").getReply_type());
        // The replies reached the article page through UpdateCommentEvent.
        assertEquals(2, find(adapter(a), "第一条评论").getReply_count());
    }

    @Test
    public void writtenCommentKeepsTheCommentPagesApart() {
        login("13900000106");
        // Twenty comments exist before the page opens; after the tall layout binds the load-more
        // row, the list must hold all twenty.
        for (int i = 1; i <= 20; i++) TestBackend.get(PostsRepository.posComment(303, "第" + i + "条"));
        final WebViewCommentActivity a = open(303, -1, true);
        layOut(a);
        await(new Callable<Boolean>() {
            public Boolean call() {
                return contents(adapter(a)).size() == 20;
            }
        });
        // The new comment joins the list while the backend's pages shift by one from here on.
        writeComment(a, "新写的一条");
        await(new Callable<Boolean>() {
            public Boolean call() {
                return contents(adapter(a)).contains("新写的一条");
            }
        });
        // the next page is the third: the one comment that the new one pushed down from the second
        layOut(a);
        await(new Callable<Boolean>() {
            public Boolean call() {
                // At least 22 lets the wait end even if too many arrive; the exact count is left
                // to the assertion below.
                return contents(adapter(a)).size() >= 22;
            }
        });
        // 20 earlier comments + 1 new + the 1 pushed onto the next page = 22; loading the wrong
        // page would repeat or drop comments and change this size.
        assertEquals(22, contents(adapter(a)).size());
    }

    @Test
    public void commentOnAPostThatIsNoHeadlineShows() {
        login("13900000107");
        Activity host = launch(Activity.class, new Intent());
        // Passes false for the boolean argument that open passes as true.
        WebViewCommentActivity.start(host, "https://articles.app.example/p/index.html?pid=302", "", "desc", 302, false);
        final WebViewCommentActivity a = launch(WebViewCommentActivity.class, shadowOf(host).getNextStartedActivity());
        // The page is marked loaded before writing, as open does.
        finishPage(a);
        writeComment(a, "不是头条的评论");
        await(new Callable<Boolean>() {
            public Boolean call() {
                return contents(adapter(a)).contains("不是头条的评论");
            }
        });
    }

    @Test
    public void anEarlierArticleSharesItsOwnLinkAfterARecommendedOne() throws Exception {
        Activity host = launch(Activity.class, new Intent());
        WebViewCommentActivity.start(host, "https://articles.app.example/p/index.html?pid=101", "", "desc", 101, true);
        // Built by hand instead of through launch so this test drives its lifecycle step by step;
        // it is still added to mOpened for teardown.
        ActivityController<WebViewCommentActivity> first = Robolectric.buildActivity(WebViewCommentActivity.class,
                shadowOf(host).getNextStartedActivity()).setup();
        mOpened.add(first);
        finishPage(first.get());
        Object js = shadowOf(innerWebView(first.get())).getJavascriptInterface("androidjs");
        // recommend is looked up by reflection with its four parameter types and called the way
        // the page would, opening post 102.
        js.getClass().getMethod("recommend", String.class, String.class, int.class, String.class)
                .invoke(js, "", "推荐", 102, "https://articles.app.example/p/index.html?pid=102");
        // The first page is paused and stopped as the recommended page covers it; that page then
        // runs its whole lifecycle and is destroyed.
        first.pause().stop();
        Robolectric.buildActivity(WebViewCommentActivity.class, shadowOf(first.get()).getNextStartedActivity()).setup()
                .pause().stop().destroy();
        // Back on the first page, its share must use its own post 101, not the recommended 102.
        first.restart().resume();
        first.get().findViewById(R.id.action_repost).performClick();
        ((GridView) ShadowDialog.getLatestDialog().findViewById(R.id.gv_share)).performItemClick(null, 4, 4);
        // After share item 4, the pid query parameter of the link on the clipboard must be 101.
        ClipboardManager clipboard = (ClipboardManager) first.get().getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("101", Uri.parse(clipboard.getPrimaryClip().getItemAt(0).getText().toString()).getQueryParameter("pid"));
    }

    @Test
    public void favouriteTogglesAndSurvivesReopening() {
        login("13900000102");
        final WebViewCommentActivity a = open(105, -1, true);
        // The star drawable's source resource id shows the state; post 105 begins not favoured.
        awaitStar(a, R.drawable.ic_collection_false);
        a.findViewById(R.id.action_favor).performClick();
        awaitStar(a, R.drawable.ic_collection_true);
        // A second, separate activity for the same post must read the favourite back, so the state
        // outlives the first activity.
        WebViewCommentActivity again = open(105, -1, true);
        awaitStar(again, R.drawable.ic_collection_true);
        again.findViewById(R.id.action_favor).performClick();
        awaitStar(again, R.drawable.ic_collection_false);
    }

    @Test
    public void shareIsRecordedByBackend() {
        login("13900000103");
        final int before = tomato();
        WebViewCommentActivity a = open(103, -1, true);
        a.findViewById(R.id.action_repost).performClick();
        Dialog sheet = ShadowDialog.getLatestDialog();
        GridView grid = sheet.findViewById(R.id.gv_share);
        // The share sheet offers five targets.
        assertEquals(5, grid.getAdapter().getCount());
        // Item 1 needs the WeChat client, which is not installed here, so a toast says so and the
        // sheet closes.
        grid.performItemClick(null, 1, 1);
        assertEquals("您还未安装微信客户端", ShadowToast.getTextOfLatestToast());
        assertTrue(!sheet.isShowing());
        // The share is still recorded: the tomato total must rise above the balance read before
        // opening the page.
        await(new Callable<Boolean>() {
            public Boolean call() {
                return tomato() > before;
            }
        });
    }

    @Test
    public void commentNeedsLoginAndContent() {
        WebViewCommentActivity a = open(202, -1, true);
        // Logged out, tapping the write area starts LoginActivity instead of opening a dialog.
        a.findViewById(R.id.write_comment_layout).performClick();
        assertEquals("com.misaren.tomatoaspect.activity.account.LoginActivity",
                shadowOf(a).getNextStartedActivity().getComponent().getClassName());

        login("13900000104");
        a.findViewById(R.id.write_comment_layout).performClick();
        // Sending empty content shows the prompt toast, keeps the dialog open and adds nothing to
        // the list.
        AlertDialog dialog = release("");
        assertEquals("请输入内容", ShadowToast.getTextOfLatestToast());
        assertTrue(dialog.isShowing());
        assertEquals(0, contents(adapter(a)).size());
    }

    @Test
    public void readingRewardAfterTimedRead() throws Exception {
        login("13900000105");
        final int before = tomato();
        WebViewCommentActivity a = open(102, -1, true);
        // The page reports its height and asks for the reading plan; the reader then scrolls.
        Object js = shadowOf(innerWebView(a)).getJavascriptInterface("androidjs");
        // Reports a page height of 3000 and lets 100 ms of main-looper time pass before the scroll
        // call.
        js.getClass().getMethod("resize", float.class).invoke(js, 3000f);
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(100));
        js.getClass().getMethod("scrollChangedClick").invoke(js);
        a.findViewById(R.id.action_commont_layout).performClick();
        // One more second of posted main-looper work runs; the reward must then raise the balance
        // above the starting value.
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(1));
        await(new Callable<Boolean>() {
            public Boolean call() {
                return tomato() > before;
            }
        });
        Toast toast = ShadowToast.getLatestToast();
        // The reward toast carries its own view, so the text is read from that TextView instead of
        // from getTextOfLatestToast.
        assertEquals("阅读奖励已到账", ((TextView) toast.getView()).getText().toString());
    }

    @Test
    public void noviceGuideHighlightsShareOnce() {
        // Guide index 1 without waiting for comments; the page is then finished twice by hand.
        WebViewCommentActivity a = open(293642, 1, false);
        finishPage(a);
        finishPage(a);
        // A second load-finished must not add a second overlay: exactly one HighLightGuideView may
        // sit among the decor view's direct children.
        ViewGroup decor = (ViewGroup) a.getWindow().getDecorView();
        int guides = 0;
        for (int i = 0; i < decor.getChildCount(); i++) {
            if (decor.getChildAt(i) instanceof HighLightGuideView) guides++;
        }
        assertEquals(1, guides);
        final CommentAdapter adapter = adapter(a);
        // Comments still load while the guide is up.
        await(new Callable<Boolean>() {
            public Boolean call() {
                return contents(adapter).contains("粗细搭配着吃，胃里舒服。");
            }
        });
    }

    // --- helpers ---

    /** Opens the post as a feed does, and lets the page finish loading unless told not to. */
    private WebViewCommentActivity open(int pid, int guide, boolean finish) {
        Activity host = launch(Activity.class, new Intent());
        // A negative guide picks the overload without a guide argument; 0 or more is passed on.
        if (guide >= 0) {
            WebViewCommentActivity.start(host, "https://articles.app.example/p/index.html?pid=" + pid, "", "desc", pid, true, guide);
        } else {
            WebViewCommentActivity.start(host, "https://articles.app.example/p/index.html?pid=" + pid, "", "desc", pid, true);
        }
        WebViewCommentActivity a = launch(WebViewCommentActivity.class, shadowOf(host).getNextStartedActivity());
        // Waits until getData holds more than one entry; it can hold entries that are not
        // comments, which contents leaves out by item type.
        if (finish) {
            finishPage(a);
            final CommentAdapter adapter = adapter(a);
            await(new Callable<Boolean>() {
                public Boolean call() {
                    return adapter.getData().size() > 1;
                }
            });
        }
        return a;
    }

    private <T extends Activity> T launch(Class<T> type, Intent intent) {
        // setup runs create through resume; the controller is kept so tearDown can close it.
        ActivityController<T> c = Robolectric.buildActivity(type, intent).setup();
        mOpened.add(c);
        return c.get();
    }

    /** The platform WebView that the X5 WebView draws with. */
    private static android.webkit.WebView innerWebView(WebViewCommentActivity a) {
        return webView(a.findViewById(R.id.web_view));
    }

    /**
     * Depth-first search that returns the view itself or the first platform WebView among its
     * descendants, or null when there is none.
     */
    private static android.webkit.WebView webView(View v) {
        if (v instanceof android.webkit.WebView) return (android.webkit.WebView) v;
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                android.webkit.WebView w = webView(((ViewGroup) v).getChildAt(i));
                if (w != null) return w;
            }
        }
        return null;
    }

    /** The browser engine reports the page as loaded. */
    private static void finishPage(WebViewCommentActivity a) {
        android.webkit.WebView web = innerWebView(a);
        // Calls the registered client's onPageFinished with the last loaded URL, then idles so any
        // work it posted runs.
        shadowOf(web).getWebViewClient().onPageFinished(web, shadowOf(web).getLastLoadedUrl());
        shadowOf(getMainLooper()).idle();
    }

    private static CommentAdapter adapter(Activity a) {
        return (CommentAdapter) ((RecyclerView) a.findViewById(R.id.recyclerView)).getAdapter();
    }

    private static List<String> contents(CommentAdapter adapter) {
        List<String> out = new ArrayList<>();
        // Item type 1 marks comment rows; entries of other types are skipped.
        for (Comment c : adapter.getData()) if (c.getItemType() == 1) out.add(c.getContent());
        return out;
    }

    private static Comment find(CommentAdapter adapter, String content) {
        // First match by content; a missing comment fails the test, so callers never get null.
        for (Comment c : adapter.getData()) if (content.equals(c.getContent())) return c;
        throw new AssertionError("no comment " + content);
    }

    private static View row(Activity a, int position) {
        RecyclerView list = a.findViewById(R.id.recyclerView);
        // Scrolls, then measures and lays out at 480 by 4000 so the target row gets bound; an
        // unbound position gives a null holder, which the assertion reports with the position.
        list.scrollToPosition(position);
        shadowOf(getMainLooper()).idle();
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 4000);
        RecyclerView.ViewHolder holder = list.findViewHolderForAdapterPosition(position);
        assertNotNull("row " + position, holder);
        return holder.itemView;
    }

    /** Lays the comment list out tall enough to bind its load-more row. */
    private static void layOut(Activity a) {
        RecyclerView list = a.findViewById(R.id.recyclerView);
        // 8000 pixels tall, twice the height row uses, so every loaded row and the load-more row
        // at the end are bound, which asks for the next page.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(8000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 8000);
        shadowOf(getMainLooper()).idle();
    }

    private static void writeComment(Activity a, String text) {
        a.findViewById(R.id.write_comment_layout).performClick();
        release(text);
    }

    /**
     * Expects the latest dialog to be an AlertDialog with et_content; returns it so callers can
     * check whether it stayed open.
     */
    private static AlertDialog release(String text) {
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.et_content)).setText(text);
        dialog.findViewById(R.id.btn_release).performClick();
        shadowOf(getMainLooper()).idle();
        return dialog;
    }

    private static void awaitStar(final Activity a, final int drawable) {
        await(new Callable<Boolean>() {
            public Boolean call() {
                ImageView star = a.findViewById(R.id.action_favor);
                // Compares the resource id the star's current drawable was created from.
                return shadowOf(star.getDrawable()).getCreatedFromResId() == drawable;
            }
        });
    }

    /** Logs in as LoginActivity does: a code by text message, PostsRepository.login, then storage. */
    private static void login(final String phone) {
        final AtomicReference<Object> answer = new AtomicReference<>();
        PostsRepository.getPhoneCode(phone).subscribe(new Consumer<Object>() {
            public void accept(Object o) {
                answer.set(o);
            }
        });
        await(answer);
        // The code is the first run of four digits in the last text message the backend holds for
        // this phone.
        Matcher code = Pattern.compile("\\d{4}").matcher(TestBackend.start().lastSms(phone));
        assertTrue(code.find());
        final AtomicReference<UserInfoDetail> user = new AtomicReference<>();
        PostsRepository.login("", phone, code.group()).subscribe(new Consumer<UserInfoDetail>() {
            public void accept(UserInfoDetail u) {
                user.set(u);
            }
        });
        await(user);
        // The user is both saved to storage and set on MainApp, which setUp clears between tests.
        StorageHelper.saveUserMsg(user.get());
        MainApp.setUserInfo(user.get());
    }

    private static int tomato() {
        final AtomicReference<TomatoAll> all = new AtomicReference<>();
        PostsRepository.getTomato().subscribe(new Consumer<TomatoAll>() {
            public void accept(TomatoAll t) {
                all.set(t);
            }
        });
        await(all);
        return all.get().getTomato();
    }

    /**
     * Waits until the subscriber has delivered a non-null value; one that never comes fails after
     * 20 seconds.
     */
    private static void await(final AtomicReference<?> answer) {
        await(new Callable<Boolean>() {
            public Boolean call() {
                return answer.get() != null;
            }
        });
    }

    private static void await(Callable<Boolean> condition) {
        // Deadline of 20000 ms; each round idles the main looper before checking, so posted
        // callbacks run, then sleeps 20 ms to let other threads progress.
        long end = System.currentTimeMillis() + 20000;
        try {
            while (System.currentTimeMillis() < end) {
                shadowOf(getMainLooper()).idle();
                if (condition.call()) return;
                Thread.sleep(20);
            }
        } catch (Exception e) {
            // An exception from the condition, or an interrupted sleep, fails the test at once
            // instead of waiting out the deadline.
            throw new AssertionError(e);
        }
        // Reached only when the deadline passes without the condition ever holding.
        fail("condition not met in time");
    }
}
