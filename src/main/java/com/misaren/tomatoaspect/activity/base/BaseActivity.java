/*
 * Subclasses hand each Rx subscription to addDisposable, and onDestroy disposes them all. The
 * swipe-back check sits in dispatchTouchEvent, so it sees every touch before child views do. It
 * still passes each event on unchanged, so taps and scrolling keep working while it listens.
 */
package com.misaren.tomatoaspect.activity.base;

import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.view.GestureDetector;
import android.view.MenuItem;
import android.view.MotionEvent;

import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;

/**
 * Base of the app's screens: keeps the screen's subscriptions and disposes them with it, titles the
 * action bar with a back arrow, and closes the screen on a rightward swipe from its left edge unless
 * that is switched off.
 */
public class BaseActivity extends AppCompatActivity {

    private CompositeDisposable mCompositeDisposable = new CompositeDisposable();

    private boolean mSwipeBackEnable = true;

    /**
     * Built lazily on the first touch that arrives while swipe-back is on.
     */
    private GestureDetector mSwipeBackDetector;

    public void addDisposable(Disposable disposable) {
        mCompositeDisposable.add(disposable);
    }

    public CompositeDisposable getCompositeDisposable() {
        return mCompositeDisposable;
    }

    public void setSwipeBackEnable(boolean enable) {
        mSwipeBackEnable = enable;
    }

    /**
     * Does nothing when the activity has no support action bar.
     */
    protected void setToolbar(String title) {
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setTitle(title);
            actionBar.setDisplayHomeAsUpEnabled(true);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The up arrow that setToolbar shows acts like the back key.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (mSwipeBackEnable) {
            if (mSwipeBackDetector == null) {
                mSwipeBackDetector = new GestureDetector(this, new GestureDetector.SimpleOnGestureListener() {
                    @Override
                    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                        // Thresholds scale with density. At density 2 the edge is 60 px, so a
                        // fling must start left of x=60, travel more than 180 px right, and drift
                        // vertically less than half that distance: x 40 to 300 needs dy under 130
                        // to close the screen.
                        float edge = getResources().getDisplayMetrics().density * 30;
                        float dx = e2.getX() - e1.getX();
                        if (e1.getX() < edge && dx > edge * 3 && Math.abs(e2.getY() - e1.getY()) < dx / 2) {
                            finish();
                            return true;
                        }
                        return false;
                    }
                });
            }
            mSwipeBackDetector.onTouchEvent(ev);
        }
        return super.dispatchTouchEvent(ev);
    }

    @Override
    protected void onDestroy() {
        // clear disposes the subscriptions but leaves the container usable; it runs before super
        // so they stop before the activity is torn down.
        mCompositeDisposable.clear();
        super.onDestroy();
    }
}
