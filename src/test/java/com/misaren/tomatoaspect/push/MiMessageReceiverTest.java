/*
 * Tests the app's push receiver by broadcasting messages in the form the push SDK's
 * PushMessageReceiver reads, then idling the main looper so the receiver runs before the
 * assertions. deliver fills the event, texts, pass-through flag and an extra bundle whose post id
 * is the only part that varies. One test shows that a pass-through message without a post id posts
 * no notification. With post id 7, it posts a notification whose tap starts MainActivity and then
 * the article screen. The other test sends a clicked event and expects the article screen to start
 * straight from the receiver.
 */
package com.misaren.tomatoaspect.push;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;

import com.misaren.tomatoaspect.activity.MainActivity;
import com.misaren.tomatoaspect.activity.general.WebViewCommentActivity;
import com.xiaomi.mipush.sdk.PushMessageReceiver;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MiMessageReceiverTest {

    private static final String ARTICLE = "http://127.0.0.1:18765/p/index.html?pid=7";

    /** A message as the push service broadcasts it to the app's receiver. */
    private static void deliver(String event, int passThrough, String pid) {
        // The broadcast is sent from the application context, so starts it causes are recorded on
        // the application's shadow.
        Application app = RuntimeEnvironment.getApplication();
        Bundle extra = new Bundle();
        extra.putString("extra_type", "article");
        extra.putString("extra_url", ARTICLE);
        extra.putString("extra_img_url", "http://127.0.0.1:18765/img/post.png");
        // A null pid leaves the key in the bundle with no value, which is the case the first test
        // expects to be skipped.
        extra.putString("extra_pid", pid);
        // setPackage keeps the broadcast to the app's own receivers.
        app.sendBroadcast(new Intent(PushMessageReceiver.ACTION_RECEIVE_MESSAGE).setPackage(app.getPackageName())
                .putExtra(PushMessageReceiver.EXTRA_EVENT, event)
                .putExtra(PushMessageReceiver.EXTRA_TITLE, "今日推荐")
                .putExtra(PushMessageReceiver.EXTRA_DESCRIPTION, "五谷杂粮的营养")
                .putExtra(PushMessageReceiver.EXTRA_CONTENT, ARTICLE)
                .putExtra(PushMessageReceiver.EXTRA_NOTIFY_ID, 5)
                .putExtra(PushMessageReceiver.EXTRA_PASS_THROUGH, passThrough)
                .putExtra(PushMessageReceiver.EXTRA_EXTRA, extra));
        // Handles the broadcast now, so the callers can assert right after deliver returns.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void aPassThroughMessageBecomesANotificationWhoseTapOpensTheArticle() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // a message without a post id is skipped
        deliver(PushMessageReceiver.EVENT_PASS_THROUGH, 1, null);
        assertEquals(0, shadowOf(manager).getAllNotifications().size());

        // The post id travels as the string "7"; the article intent is expected to carry it as the
        // int 7.
        deliver(PushMessageReceiver.EVENT_PASS_THROUGH, 1, "7");
        List<Notification> notifications = shadowOf(manager).getAllNotifications();
        assertEquals(1, notifications.size());
        Notification notification = notifications.get(0);
        assertEquals("今日推荐", notification.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("五谷杂粮的营养", notification.extras.getString(Notification.EXTRA_TEXT));

        // Sending the content intent performs the starts it wraps, just as a tap on the
        // notification would.
        notification.contentIntent.send();
        // The article opens on top of the main screen (the most recent start comes first).
        Intent article = shadowOf(app).getNextStartedActivity();
        // The second call returns the earlier start, so the article opened after MainActivity.
        Intent main = shadowOf(app).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
        assertEquals(WebViewCommentActivity.class.getName(), article.getComponent().getClassName());
        assertEquals(ARTICLE, article.getStringExtra(WebViewCommentActivity.EXTRA_URL));
        // The default 0 makes a missing extra fail rather than pass.
        assertEquals(7, article.getIntExtra(WebViewCommentActivity.EXTRA_IS_PID, 0));
    }

    @Test
    public void aTappedNotificationMessageOpensTheArticleFromTheReceiver() {
        // Pass-through 0 with the clicked event is the path for a notification the system already
        // showed.
        deliver(PushMessageReceiver.EVENT_CLICKED, 0, "7");

        Intent article = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(WebViewCommentActivity.class.getName(), article.getComponent().getClassName());
        assertEquals(ARTICLE, article.getStringExtra(WebViewCommentActivity.EXTRA_URL));
        // On this path the intent is expected to carry the headlines flag, while the pass-through
        // path is checked for the post id.
        assertTrue(article.getBooleanExtra(WebViewCommentActivity.EXTRA_IS_HEADLINES, false));
        // started from the receiver's context, outside any activity
        assertTrue((article.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
    }
}
