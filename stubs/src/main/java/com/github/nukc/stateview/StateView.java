// Replacement for StateView (com.github.nukc.stateview), which no registry serves: a view laid
// over a screen (or over a view) that shows loading, empty or retry in place of the content, and
// hides itself for the content. Its views carry the ids R.id.stub_state_loading, stub_state_empty
// and stub_state_retry (the retry button, which calls the OnRetryClickListener).
package com.github.nukc.stateview;

import android.app.Activity;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.misaren.tomatoaspect.R;

public class StateView extends FrameLayout {
    private View mLoadingView;
    private View mEmptyView;
    private View mRetryView;
    private OnRetryClickListener mRetryClickListener;

    public interface OnRetryClickListener {
        void onRetryClick();
    }

    public StateView(Context context) {
        super(context);
        setVisibility(GONE);
        setClickable(true);
        setBackgroundColor(Color.WHITE);
    }

    public static StateView inject(Activity activity) {
        return inject(activity, false);
    }

    /**
     * Covers the activity's content; with hasActionBar the top strip the height of an action bar
     * (the screen's toolbar) stays uncovered.
     */
    public static StateView inject(Activity activity, boolean hasActionBar) {
        ViewGroup content = (ViewGroup) activity.findViewById(android.R.id.content);
        StateView stateView = new StateView(activity);
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
        if (hasActionBar) {
            TypedArray array = activity.obtainStyledAttributes(new int[]{android.R.attr.actionBarSize});
            params.topMargin = array.getDimensionPixelSize(0, 0);
            array.recycle();
        }
        content.addView(stateView, params);
        return stateView;
    }

    /**
     * Covers the given view group (the last child is drawn on top); a plain view is covered
     * through its parent.
     */
    public static StateView inject(View view) {
        ViewGroup parent = view instanceof ViewGroup ? (ViewGroup) view : (ViewGroup) view.getParent();
        StateView stateView = new StateView(parent.getContext());
        parent.addView(stateView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        return stateView;
    }

    public void setOnRetryClickListener(OnRetryClickListener listener) {
        mRetryClickListener = listener;
    }

    public void showContent() {
        setVisibility(GONE);
    }

    public void showLoading() {
        if (mLoadingView == null) {
            ProgressBar progressBar = new ProgressBar(getContext());
            progressBar.setId(R.id.stub_state_loading);
            mLoadingView = addCentered(progressBar);
        }
        show(mLoadingView);
    }

    public void showEmpty() {
        if (mEmptyView == null) {
            TextView textView = new TextView(getContext());
            textView.setId(R.id.stub_state_empty);
            textView.setText("暂无内容");
            mEmptyView = addCentered(textView);
        }
        show(mEmptyView);
    }

    public void showRetry() {
        if (mRetryView == null) {
            LinearLayout layout = new LinearLayout(getContext());
            layout.setOrientation(LinearLayout.VERTICAL);
            layout.setGravity(Gravity.CENTER_HORIZONTAL);
            TextView textView = new TextView(getContext());
            textView.setText("加载失败");
            layout.addView(textView);
            Button button = new Button(getContext());
            button.setId(R.id.stub_state_retry);
            button.setText("点击重试");
            button.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mRetryClickListener != null) {
                        showLoading();
                        mRetryClickListener.onRetryClick();
                    }
                }
            });
            layout.addView(button);
            mRetryView = addCentered(layout);
        }
        show(mRetryView);
    }

    private View addCentered(View view) {
        addView(view, new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT,
                Gravity.CENTER));
        return view;
    }

    private void show(View view) {
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            child.setVisibility(child == view ? VISIBLE : GONE);
        }
        setVisibility(VISIBLE);
        bringToFront();
    }
}
