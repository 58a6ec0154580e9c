/*
 * Tracks visibility along two paths: setUserVisibleHint when a pager changes pages, and
 * onActivityCreated when the fragment is already visible at creation, each calling lazyLoad.
 * Subscriptions added through addDisposable are cleared in onDestroy.
 */
package com.misaren.tomatoaspect.fragment.base;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;

import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;

/**
 * Base of the app's fragments: keeps their subscriptions, and calls lazyLoad when the fragment
 * becomes visible in its pager and once its view exists.
 */
public class BaseFragment extends Fragment {

    protected boolean isVisible;

    private CompositeDisposable mCompositeDisposable = new CompositeDisposable();

    public void addDisposable(Disposable disposable) {
        mCompositeDisposable.add(disposable);
    }

    public CompositeDisposable getCompositeDisposable() {
        return mCompositeDisposable;
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Set on both true and false, so isVisible follows the latest hint.
        isVisible = isVisibleToUser;
        if (isVisibleToUser) {
            // Runs again each time the fragment becomes visible, so lazyLoad is not a one-time
            // load.
            lazyLoad();
        }
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        if (getUserVisibleHint()) {
            isVisible = true;
            lazyLoad();
        }
    }

    /**
     * 可见时加载数据；子类自己判断视图是否已建好
     */
    protected void lazyLoad() {
    }

    @Override
    public void onDestroy() {
        // clear disposes every subscription but, unlike dispose, leaves the container usable.
        mCompositeDisposable.clear();
        super.onDestroy();
    }
}
