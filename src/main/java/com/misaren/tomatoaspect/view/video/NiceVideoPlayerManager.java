package com.misaren.tomatoaspect.view.video;

/**
 * Keeps the one current {@link NiceVideoPlayer}: a player that starts becomes current and the one
 * current before it is released, so only one video plays at a time.
 */
public class NiceVideoPlayerManager {

    private static NiceVideoPlayerManager sInstance;
    private NiceVideoPlayer mVideoPlayer;

    private NiceVideoPlayerManager() {
    }

    public static synchronized NiceVideoPlayerManager instance() {
        if (sInstance == null) {
            sInstance = new NiceVideoPlayerManager();
        }
        return sInstance;
    }

    void setCurrentNiceVideoPlayer(NiceVideoPlayer videoPlayer) {
        if (mVideoPlayer != videoPlayer) {
            releaseNiceVideoPlayer();
            mVideoPlayer = videoPlayer;
        }
    }

    /** Stops the current video from playing on: a playing one pauses, a preparing one is dropped. */
    public void stop() {
        if (mVideoPlayer != null) {
            mVideoPlayer.pause();
        }
    }

    public void releaseNiceVideoPlayer() {
        if (mVideoPlayer != null) {
            mVideoPlayer.release();
            mVideoPlayer = null;
        }
    }

    /** Back leaves full screen; returns whether it did, i.e. whether back was used up. */
    public boolean onBackPressd() {
        return mVideoPlayer != null && mVideoPlayer.exitFullScreen();
    }
}
