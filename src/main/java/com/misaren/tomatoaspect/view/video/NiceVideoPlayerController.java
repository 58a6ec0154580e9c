/*
 * Lays the player's controls over the video and keeps them in step with the bound NiceVideoPlayer.
 * The player reports changes through onPlayStateChanged and onPlayModeChanged, which show or hide
 * the cover, spinner, message and bottom bar for each state, and taps go back to the player
 * through onClick. While the state is playing, a runnable reposts itself every 500 ms to refresh
 * the seek bar and the times from the player's position and duration. It is removed on each state
 * change, on reset and on detach. setNiceVideoPlayer must come before any seek or progress update,
 * since those use the player without a null check.
 */
package com.misaren.tomatoaspect.view.video;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.misaren.tomatoaspect.R;
import com.misaren.tomatoaspect.data.wordpress.PostsBean;

import java.util.Locale;

/**
 * The controls laid over a {@link NiceVideoPlayer}: the cover with the title and the video's
 * length, a start button, a loading spinner, a message to play again after the end or an error,
 * and a bottom bar with pause/play, the position, a seek bar, the duration and full screen.
 * A tap on the picture shows or hides the title and the bottom bar while a video is under way.
 */
public class NiceVideoPlayerController extends FrameLayout implements View.OnClickListener {

    /**
     * Set through setNiceVideoPlayer and null until then; taps are ignored while it is null.
     */
    private NiceVideoPlayer mNiceVideoPlayer;
    private final ImageView mImage;
    private final TextView mTitle;
    private final TextView mLength;
    private final TextView mCenterStart;
    private final ProgressBar mLoading;
    private final TextView mMessage;
    private final View mBottom;
    private final TextView mRestartPause;
    private final TextView mPosition;
    private final SeekBar mSeek;
    private final TextView mDuration;
    private final TextView mFullScreen;

    /**
     * Refreshes once, then reposts itself only if the player is still playing, so the loop ends by
     * itself at the first run after play stops.
     */
    private final Runnable mProgressUpdater = new Runnable() {
        @Override
        public void run() {
            updateProgress();
            if (mNiceVideoPlayer != null && mNiceVideoPlayer.getState() == NiceVideoPlayer.STATE_PLAYING) {
                postDelayed(this, 500);
            }
        }
    };

    public NiceVideoPlayerController(Context context) {
        super(context);
        // Inflates the layout into this view and attaches it, so the findViewById calls below
        // search the inflated children.
        LayoutInflater.from(context).inflate(R.layout.nice_video_player_controller, this, true);
        mImage = findViewById(R.id.nice_controller_image);
        mTitle = findViewById(R.id.nice_controller_title);
        mLength = findViewById(R.id.nice_controller_length);
        mCenterStart = findViewById(R.id.nice_controller_center_start);
        mLoading = findViewById(R.id.nice_controller_loading);
        mMessage = findViewById(R.id.nice_controller_message);
        mBottom = findViewById(R.id.nice_controller_bottom);
        mRestartPause = findViewById(R.id.nice_controller_restart_pause);
        mPosition = findViewById(R.id.nice_controller_position);
        mSeek = findViewById(R.id.nice_controller_seek);
        mDuration = findViewById(R.id.nice_controller_duration);
        mFullScreen = findViewById(R.id.nice_controller_full_screen);
        mCenterStart.setOnClickListener(this);
        mMessage.setOnClickListener(this);
        mRestartPause.setOnClickListener(this);
        mFullScreen.setOnClickListener(this);
        // A tap on the controller itself, outside its buttons, reaches onClick with v == this.
        setOnClickListener(this);
        mSeek.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // Maps the thumb back to milliseconds as duration * progress / max, in long so the
                // product cannot overflow an int; with a max of 1000, progress 250 of a 200000 ms
                // video gives 50000 ms.
                long position = (long) mNiceVideoPlayer.getDuration() * seekBar.getProgress() / seekBar.getMax();
                mNiceVideoPlayer.seekTo((int) position);
                // Redraws at once, because the ticking loop runs only while playing.
                updateProgress();
            }
        });
    }

    void setNiceVideoPlayer(NiceVideoPlayer niceVideoPlayer) {
        mNiceVideoPlayer = niceVideoPlayer;
    }

    public void setTitle(String title) {
        mTitle.setText(title);
    }

    /** The cover shown until the video plays. */
    public void setImage(String imageUrl) {
        Glide.with(getContext()).load(imageUrl).into(mImage);
    }

    /** The post being played: its length is shown on the cover. */
    public void setData(PostsBean post) {
        mLength.setText(post.getVideo_duration());
    }

    @Override
    public void onClick(View v) {
        if (mNiceVideoPlayer == null) {
            return;
        }
        int state = mNiceVideoPlayer.getState();
        // The start button and the replay/retry message both call start; which of them is visible
        // depends on the state.
        if (v == mCenterStart || v == mMessage) {
            mNiceVideoPlayer.start();
        } else if (v == mRestartPause) {
            // In any other state (preparing, completed, error) the bottom-bar button does nothing.
            if (state == NiceVideoPlayer.STATE_PLAYING) {
                mNiceVideoPlayer.pause();
            } else if (state == NiceVideoPlayer.STATE_PAUSED) {
                mNiceVideoPlayer.start();
            }
        } else if (v == mFullScreen) {
            // The player's mode picks the direction; the button's label changes only when
            // onPlayModeChanged is called.
            if (mNiceVideoPlayer.getMode() == NiceVideoPlayer.MODE_FULL_SCREEN) {
                mNiceVideoPlayer.exitFullScreen();
            } else {
                mNiceVideoPlayer.enterFullScreen();
            }
        } else if (v == this && (state == NiceVideoPlayer.STATE_PLAYING || state == NiceVideoPlayer.STATE_PAUSED)) {
            // The bar's visibility alone decides the new value, and the title gets the same one,
            // so the two stay in step.
            int visibility = mBottom.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE;
            mBottom.setVisibility(visibility);
            mTitle.setVisibility(visibility);
        }
    }

    void onPlayStateChanged(int state) {
        // Stops any queued refresh first; only the playing case posts it again, so at most one
        // loop runs.
        removeCallbacks(mProgressUpdater);
        switch (state) {
            case NiceVideoPlayer.STATE_IDLE:
                reset();
                break;
            case NiceVideoPlayer.STATE_PREPARING:
                mCenterStart.setVisibility(View.GONE);
                mLength.setVisibility(View.GONE);
                mMessage.setVisibility(View.GONE);
                mLoading.setVisibility(View.VISIBLE);
                break;
            case NiceVideoPlayer.STATE_PLAYING:
                // The cover and spinner go and the bar appears, and post runs the first refresh on
                // the next looper pass. The title keeps whatever visibility it had.
                mImage.setVisibility(View.GONE);
                mLoading.setVisibility(View.GONE);
                mMessage.setVisibility(View.GONE);
                mBottom.setVisibility(View.VISIBLE);
                mRestartPause.setText("暂停");
                post(mProgressUpdater);
                break;
            case NiceVideoPlayer.STATE_PAUSED:
                // The bar stays up, and one refresh shows the times where play stopped.
                mRestartPause.setText("播放");
                updateProgress();
                break;
            case NiceVideoPlayer.STATE_COMPLETED:
                // The cover and title come back with the replay message; tapping it calls start
                // through onClick.
                mBottom.setVisibility(View.GONE);
                mImage.setVisibility(View.VISIBLE);
                mTitle.setVisibility(View.VISIBLE);
                mMessage.setText("重新播放");
                mMessage.setVisibility(View.VISIBLE);
                break;
            case NiceVideoPlayer.STATE_ERROR:
                // The spinner and bar go, and the message offers a retry that also goes through
                // start.
                mLoading.setVisibility(View.GONE);
                mBottom.setVisibility(View.GONE);
                mMessage.setText("播放出错，点击重试");
                mMessage.setVisibility(View.VISIBLE);
                break;
        }
    }

    void onPlayModeChanged(int mode) {
        mFullScreen.setText(mode == NiceVideoPlayer.MODE_FULL_SCREEN ? "退出全屏" : "全屏");
    }

    /** Back to the cover with the start button. */
    void reset() {
        removeCallbacks(mProgressUpdater);
        mImage.setVisibility(View.VISIBLE);
        mTitle.setVisibility(View.VISIBLE);
        mLength.setVisibility(View.VISIBLE);
        mCenterStart.setVisibility(View.VISIBLE);
        mLoading.setVisibility(View.GONE);
        mMessage.setVisibility(View.GONE);
        mBottom.setVisibility(View.GONE);
        // Zeroes the seek bar and both times, and puts the full-screen label back to normal mode
        // whatever the player's mode is.
        mSeek.setProgress(0);
        mPosition.setText(formatTime(0));
        mDuration.setText(formatTime(0));
        onPlayModeChanged(NiceVideoPlayer.MODE_NORMAL);
    }

    private void updateProgress() {
        int position = mNiceVideoPlayer.getCurrentPosition();
        int duration = mNiceVideoPlayer.getDuration();
        // Scales the position to the seek bar's max. A duration of 0 or less shows 0 rather than
        // dividing by zero; position 30000 of 120000 with max 100 gives 25.
        mSeek.setProgress(duration > 0 ? (int) ((long) position * mSeek.getMax() / duration) : 0);
        mPosition.setText(formatTime(position));
        mDuration.setText(formatTime(duration));
    }

    private static String formatTime(int millis) {
        // Drops the leftover milliseconds and writes minutes:seconds with two digits each: 75500
        // ms gives 75 s, "01:15". There is no hours field, so minutes past 99 print as three
        // digits. Locale.US keeps the digits ASCII.
        int seconds = millis / 1000;
        return String.format(Locale.US, "%02d:%02d", seconds / 60, seconds % 60);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Moving into or out of full screen detaches and attaches the controls again.
        if (mNiceVideoPlayer != null && mNiceVideoPlayer.getState() == NiceVideoPlayer.STATE_PLAYING) {
            post(mProgressUpdater);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Without this the loop would keep posting while the view is out of a window;
        // onAttachedToWindow starts it again if the player is still playing.
        removeCallbacks(mProgressUpdater);
    }
}
