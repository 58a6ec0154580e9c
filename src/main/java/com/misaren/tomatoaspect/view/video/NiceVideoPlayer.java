/*
 * Wraps one MediaPlayer and shows its picture on a TextureView inside mContainer, with the
 * controller laid over it. For full screen, mContainer is moved between this view and the
 * activity's content view, not this view itself. mCurrentState goes from idle to preparing to
 * playing, between playing and paused, then to completed, or to error, and setState reports every
 * change to the controller. The SurfaceTexture is kept across those moves so the picture survives,
 * and it is let go only in release.
 */
package com.misaren.tomatoaspect.view.video;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.pm.ActivityInfo;
import android.graphics.SurfaceTexture;
import android.media.MediaPlayer;
import android.net.Uri;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.Surface;
import android.view.TextureView;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;

import java.io.IOException;
import java.util.Map;

/**
 * An inline video player on {@link MediaPlayer}: the picture is drawn on a TextureView and a
 * {@link NiceVideoPlayerController} lies over it. Starting a player makes it the current one of
 * {@link NiceVideoPlayerManager}, which releases the one playing before, so only one plays at a
 * time. In full screen the player's content moves into the activity's content view in landscape;
 * back leaves full screen through the manager.
 */
public class NiceVideoPlayer extends FrameLayout implements TextureView.SurfaceTextureListener {

    /**
     * State codes sent to the controller. Duration, position and seeking are answered only in
     * playing, paused or completed.
     */
    static final int STATE_ERROR = -1;
    static final int STATE_IDLE = 0;
    static final int STATE_PREPARING = 1;
    static final int STATE_PLAYING = 2;
    static final int STATE_PAUSED = 3;
    static final int STATE_COMPLETED = 4;

    static final int MODE_NORMAL = 10;
    static final int MODE_FULL_SCREEN = 11;

    /**
     * Black frame that holds the texture view and the controller. Full screen moves this frame, so
     * this view stays in its parent, empty, meanwhile.
     */
    private final FrameLayout mContainer;
    private TextureView mTextureView;
    private SurfaceTexture mSurfaceTexture;
    private Surface mSurface;
    private MediaPlayer mMediaPlayer;
    private NiceVideoPlayerController mController;
    private String mUrl;
    private Map<String, String> mHeaders;
    private int mCurrentState = STATE_IDLE;
    private int mCurrentMode = MODE_NORMAL;
    /**
     * Requested orientation saved by enterFullScreen and restored by exitFullScreen.
     */
    private int mOrientationBeforeFullScreen;

    public NiceVideoPlayer(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContainer = new FrameLayout(context);
        mContainer.setBackgroundColor(0xFF000000);
        addView(mContainer, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    /** The address to play and the request headers to send with it (may be null). */
    public void setUp(String url, Map<String, String> headers) {
        mUrl = url;
        mHeaders = headers;
    }

    public void setController(NiceVideoPlayerController controller) {
        if (mController != null) {
            mContainer.removeView(mController);
        }
        mController = controller;
        // The new controller is reset and linked to this player, then added last so it lies above
        // the picture.
        mController.reset();
        mController.setNiceVideoPlayer(this);
        mContainer.addView(mController, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    /** Starts from idle, resumes from pause, plays again after the end or an error. */
    void start() {
        if (mCurrentState == STATE_IDLE) {
            // Only the idle path registers with the manager and builds a new texture view. The
            // error path below reuses the existing view and surface.
            NiceVideoPlayerManager.instance().setCurrentNiceVideoPlayer(this);
            addTextureView();
            openMediaPlayer();
        } else if (mCurrentState == STATE_PAUSED || mCurrentState == STATE_COMPLETED) {
            // From completed, MediaPlayer.start plays again from the beginning.
            mMediaPlayer.start();
            setState(STATE_PLAYING);
        } else if (mCurrentState == STATE_ERROR) {
            // A failed player is thrown away and a fresh one opened. If the texture is ready,
            // openMediaPlayer attaches the existing surface.
            releasePlayer();
            openMediaPlayer();
        }
    }

    /** Pauses a playing video; one still preparing is stopped instead, so it never starts. */
    void pause() {
        if (mCurrentState == STATE_PLAYING) {
            mMediaPlayer.pause();
            setState(STATE_PAUSED);
        } else if (mCurrentState == STATE_PREPARING) {
            // release also drops the texture view and leaves full screen, so a later start begins
            // from idle.
            release();
        }
    }

    /** Back to idle with nothing held: the player, the picture and full screen are let go. */
    void release() {
        // Leaving full screen first restores the action bar, window flags and orientation, even
        // when release comes in the middle of it.
        exitFullScreen();
        releasePlayer();
        if (mTextureView != null) {
            mContainer.removeView(mTextureView);
            mTextureView = null;
        }
        if (mSurface != null) {
            mSurface.release();
            mSurface = null;
        }
        if (mSurfaceTexture != null) {
            mSurfaceTexture.release();
            mSurfaceTexture = null;
        }
        setState(STATE_IDLE);
    }

    int getState() {
        return mCurrentState;
    }

    int getMode() {
        return mCurrentMode;
    }

    int getDuration() {
        // Before preparation finishes, or after release, 0 is reported without asking MediaPlayer.
        return mMediaPlayer != null && isPrepared() ? mMediaPlayer.getDuration() : 0;
    }

    int getCurrentPosition() {
        return mMediaPlayer != null && isPrepared() ? mMediaPlayer.getCurrentPosition() : 0;
    }

    void seekTo(int position) {
        if (mMediaPlayer != null && isPrepared()) {
            mMediaPlayer.seekTo(position);
        }
    }

    private boolean isPrepared() {
        return mCurrentState == STATE_PLAYING || mCurrentState == STATE_PAUSED
                || mCurrentState == STATE_COMPLETED;
    }

    private void setState(int state) {
        mCurrentState = state;
        // The controller can be null before setController, and then states change silently.
        if (mController != null) {
            mController.onPlayStateChanged(state);
        }
    }

    private void addTextureView() {
        mTextureView = new TextureView(getContext());
        mTextureView.setSurfaceTextureListener(this);
        // Index 0 puts the picture under the controller, which shares mContainer.
        mContainer.addView(mTextureView, 0, new LayoutParams(LayoutParams.MATCH_PARENT,
                LayoutParams.MATCH_PARENT, Gravity.CENTER));
    }

    private void openMediaPlayer() {
        mMediaPlayer = new MediaPlayer();
        mMediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                // Playback begins as soon as preparation ends; there is no prepared-but-waiting
                // state.
                mp.start();
                setState(STATE_PLAYING);
            }
        });
        mMediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                setState(STATE_COMPLETED);
            }
        });
        mMediaPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                setState(STATE_ERROR);
                // Returning true marks the error handled, so MediaPlayer does not also call the
                // completion listener.
                return true;
            }
        });
        // On a retry after an error the surface already exists. On a first start the texture view
        // was only just added and mSurface is null, so onSurfaceTextureAvailable attaches it
        // later.
        if (mSurface != null) {
            mMediaPlayer.setSurface(mSurface);
        }
        try {
            mMediaPlayer.setDataSource(getContext(), Uri.parse(mUrl), mHeaders);
            mMediaPlayer.prepareAsync();
            // A null url makes Uri.parse throw, and that lands in the catch as STATE_ERROR, like a
            // failed setDataSource.
            setState(STATE_PREPARING);
        } catch (IOException | RuntimeException e) {
            setState(STATE_ERROR);
        }
    }

    private void releasePlayer() {
        if (mMediaPlayer != null) {
            mMediaPlayer.release();
            mMediaPlayer = null;
        }
    }

    @Override
    public void onSurfaceTextureAvailable(SurfaceTexture surfaceTexture, int width, int height) {
        // The first texture is kept for as long as the player lives. A later call means the same
        // TextureView was reattached, and it is pointed back at that texture.
        if (mSurfaceTexture == null) {
            mSurfaceTexture = surfaceTexture;
            mSurface = new Surface(surfaceTexture);
            if (mMediaPlayer != null) {
                mMediaPlayer.setSurface(mSurface);
            }
        } else {
            // The view was moved (full screen): it goes on drawing the texture the player uses.
            mTextureView.setSurfaceTexture(mSurfaceTexture);
        }
    }

    @Override
    public void onSurfaceTextureSizeChanged(SurfaceTexture surfaceTexture, int width, int height) {
    }

    @Override
    public boolean onSurfaceTextureDestroyed(SurfaceTexture surfaceTexture) {
        // Kept while the player holds it; released in release().
        return mSurfaceTexture == null;
    }

    @Override
    public void onSurfaceTextureUpdated(SurfaceTexture surfaceTexture) {
    }

    void enterFullScreen() {
        Activity activity = activity();
        // Does nothing when already in full screen, or when no Activity is found behind the
        // context.
        if (mCurrentMode == MODE_FULL_SCREEN || activity == null) {
            return;
        }
        if (activity instanceof AppCompatActivity) {
            ActionBar actionBar = ((AppCompatActivity) activity).getSupportActionBar();
            if (actionBar != null) {
                actionBar.hide();
            }
        }
        activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        mOrientationBeforeFullScreen = activity.getRequestedOrientation();
        activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        // The container, with the picture and the controller, leaves this view and fills the
        // activity's content view.
        removeView(mContainer);
        ViewGroup content = activity.findViewById(android.R.id.content);
        content.addView(mContainer, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        mCurrentMode = MODE_FULL_SCREEN;
        // The controller is told the new mode only after the move.
        mController.onPlayModeChanged(mCurrentMode);
    }

    /** Returns whether the player was in full screen (and has now left it). */
    boolean exitFullScreen() {
        Activity activity = activity();
        // Returns false when not in full screen or when no Activity is found, leaving the window
        // untouched.
        if (mCurrentMode != MODE_FULL_SCREEN || activity == null) {
            return false;
        }
        if (activity instanceof AppCompatActivity) {
            ActionBar actionBar = ((AppCompatActivity) activity).getSupportActionBar();
            if (actionBar != null) {
                actionBar.show();
            }
        }
        activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        activity.setRequestedOrientation(mOrientationBeforeFullScreen);
        ((ViewGroup) mContainer.getParent()).removeView(mContainer);
        // Added back as this view's child, filling it as the constructor did.
        addView(mContainer, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        mCurrentMode = MODE_NORMAL;
        mController.onPlayModeChanged(mCurrentMode);
        return true;
    }

    private Activity activity() {
        Context context = getContext();
        // Unwraps base contexts until an Activity turns up, and gives null if the chain ends
        // first.
        while (context instanceof ContextWrapper) {
            if (context instanceof Activity) {
                return (Activity) context;
            }
            context = ((ContextWrapper) context).getBaseContext();
        }
        return null;
    }
}
