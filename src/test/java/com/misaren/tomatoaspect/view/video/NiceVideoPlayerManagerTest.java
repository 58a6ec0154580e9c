package com.misaren.tomatoaspect.view.video;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.misaren.tomatoaspect.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

/** Only one player plays: starting a second one releases the first; stop pauses the current one. */
@RunWith(RobolectricTestRunner.class)
public class NiceVideoPlayerManagerTest {

    private NiceVideoPlayerController player(Activity activity, LinearLayout root, String url) {
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(url), new ShadowMediaPlayer.MediaInfo(10000, 0));
        NiceVideoPlayer player = new NiceVideoPlayer(activity);
        NiceVideoPlayerController controller = new NiceVideoPlayerController(activity);
        player.setController(controller);
        player.setUp(url, null);
        root.addView(player, new LinearLayout.LayoutParams(400, 300));
        return controller;
    }

    @Test
    public void startingASecondPlayerReleasesTheFirst() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        LinearLayout root = new LinearLayout(activity);
        activity.setContentView(root);
        NiceVideoPlayerController first = player(activity, root, "http://127.0.0.1/1.mp4");
        NiceVideoPlayerController second = player(activity, root, "http://127.0.0.1/2.mp4");

        first.findViewById(R.id.nice_controller_center_start).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.VISIBLE, first.findViewById(R.id.nice_controller_bottom).getVisibility());

        second.findViewById(R.id.nice_controller_center_start).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.VISIBLE, first.findViewById(R.id.nice_controller_center_start).getVisibility());
        assertEquals(View.GONE, first.findViewById(R.id.nice_controller_bottom).getVisibility());
        assertEquals(View.VISIBLE, second.findViewById(R.id.nice_controller_bottom).getVisibility());

        NiceVideoPlayerManager.instance().stop();
        assertEquals("播放", ((TextView) second.findViewById(R.id.nice_controller_restart_pause)).getText().toString());
        NiceVideoPlayerManager.instance().releaseNiceVideoPlayer();
    }
}
