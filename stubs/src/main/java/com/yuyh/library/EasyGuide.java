// Replacement for EasyGuide (com.yuyh.library), which no registry serves: a guide laid over the
// whole window that dims everything but the highlighted views, shows an indicator image at a
// screen position, a message and a button under the first highlighted view. Its views carry the
// ids R.id.stub_guide_layer, stub_guide_message and stub_guide_button.
package com.yuyh.library;

import android.app.Activity;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.misaren.tomatoaspect.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Builds a guide from the Builder settings. show() adds a full-size GuideLayer to the activity's
 * decor view unless one is already attached, and dismiss() removes it, so isShowing() reports
 * whether the layer has a parent. The layer paints translucent black over the window and then
 * clears each highlighted view's bounds, as a rectangle for SHAPE_RECT and as an oval for any
 * other shape. Those bounds come from screen positions read at draw time, relative to the layer.
 * The indicator image is skipped when its resource is 0, and its screen position becomes a margin
 * relative to the decor view. The message and button stack just below the first highlight, or sit
 * in the window's centre when no highlight was added. The layer is clickable, so it takes taps
 * meant for the views under it. It dismisses itself on a tap only when dismissAnyWhere was set.
 */
public class EasyGuide {
    /** Highlight shape: a rectangle round the view; any other value draws an oval. */
    public static final int SHAPE_RECT = 0;

    private final Activity mActivity;
    private final List<View> mHighlights;
    private final List<Integer> mShapes;
    private final int mIndicatorRes;
    private final int mIndicatorX;
    private final int mIndicatorY;
    private final String mMessage;
    private final int mMessageSize;
    private final String mButtonText;
    private final int mButtonSize;
    private final View.OnClickListener mButtonListener;
    private final boolean mDismissAnyWhere;
    private GuideLayer mLayer;

    private EasyGuide(Builder builder) {
        mActivity = builder.mActivity;
        mHighlights = builder.mHighlights;
        mShapes = builder.mShapes;
        mIndicatorRes = builder.mIndicatorRes;
        mIndicatorX = builder.mIndicatorX;
        mIndicatorY = builder.mIndicatorY;
        mMessage = builder.mMessage;
        mMessageSize = builder.mMessageSize;
        mButtonText = builder.mButtonText;
        mButtonSize = builder.mButtonSize;
        mButtonListener = builder.mButtonListener;
        mDismissAnyWhere = builder.mDismissAnyWhere;
    }

    public boolean isShowing() {
        return mLayer != null && mLayer.getParent() != null;
    }

    public void show() {
        if (isShowing()) {
            return;
        }
        ViewGroup decor = (ViewGroup) mActivity.getWindow().getDecorView();
        mLayer = new GuideLayer(mActivity);
        mLayer.setId(R.id.stub_guide_layer);
        mLayer.setClickable(true);
        if (mDismissAnyWhere) {
            mLayer.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dismiss();
                }
            });
        }
        int[] origin = new int[2];
        decor.getLocationOnScreen(origin);
        if (mIndicatorRes != 0) {
            ImageView indicator = new ImageView(mActivity);
            indicator.setImageResource(mIndicatorRes);
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
            params.leftMargin = mIndicatorX - origin[0];
            params.topMargin = mIndicatorY - origin[1];
            mLayer.addView(indicator, params);
        }
        LinearLayout tip = new LinearLayout(mActivity);
        tip.setOrientation(LinearLayout.VERTICAL);
        tip.setGravity(Gravity.CENTER_HORIZONTAL);
        if (mMessage != null) {
            TextView message = new TextView(mActivity);
            message.setId(R.id.stub_guide_message);
            message.setText(mMessage);
            message.setTextColor(Color.WHITE);
            message.setTextSize(TypedValue.COMPLEX_UNIT_SP, mMessageSize);
            tip.addView(message);
        }
        if (mButtonText != null) {
            Button button = new Button(mActivity);
            button.setId(R.id.stub_guide_button);
            button.setText(mButtonText);
            button.setTextSize(TypedValue.COMPLEX_UNIT_SP, mButtonSize);
            button.setOnClickListener(mButtonListener);
            tip.addView(button);
        }
        FrameLayout.LayoutParams tipParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        if (mHighlights.isEmpty()) {
            tipParams.gravity = Gravity.CENTER;
        } else {
            View first = mHighlights.get(0);
            int[] location = new int[2];
            first.getLocationOnScreen(location);
            tipParams.topMargin = location[1] - origin[1] + first.getHeight();
        }
        mLayer.addView(tip, tipParams);
        decor.addView(mLayer, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
    }

    public void dismiss() {
        if (isShowing()) {
            ((ViewGroup) mLayer.getParent()).removeView(mLayer);
        }
    }

    /**
     * Draws the dim over the window with the highlighted views cut out.
     */
    private class GuideLayer extends FrameLayout {
        private final Paint mClearPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

        GuideLayer(Context context) {
            super(context);
            setWillNotDraw(false);
            setLayerType(LAYER_TYPE_SOFTWARE, null);
            mClearPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
        }

        @Override
        protected void onDraw(Canvas canvas) {
            canvas.drawColor(0xB0000000);
            int[] origin = new int[2];
            getLocationOnScreen(origin);
            for (int i = 0; i < mHighlights.size(); i++) {
                View view = mHighlights.get(i);
                int[] location = new int[2];
                view.getLocationOnScreen(location);
                RectF rect = new RectF(location[0] - origin[0], location[1] - origin[1],
                        location[0] - origin[0] + view.getWidth(), location[1] - origin[1] + view.getHeight());
                if (mShapes.get(i) == SHAPE_RECT) {
                    canvas.drawRect(rect, mClearPaint);
                } else {
                    canvas.drawOval(rect, mClearPaint);
                }
            }
        }
    }

    public static class Builder {
        private final Activity mActivity;
        private final List<View> mHighlights = new ArrayList<>();
        private final List<Integer> mShapes = new ArrayList<>();
        private int mIndicatorRes;
        private int mIndicatorX;
        private int mIndicatorY;
        private String mMessage;
        private int mMessageSize;
        private String mButtonText;
        private int mButtonSize;
        private View.OnClickListener mButtonListener;
        private boolean mDismissAnyWhere;

        public Builder(Activity activity) {
            mActivity = activity;
        }

        public Builder addHightArea(View view, int shape) {
            mHighlights.add(view);
            mShapes.add(shape);
            return this;
        }

        /**
         * @param x screen position of the image's left edge
         * @param y screen position of the image's top edge
         */
        public Builder addIndicator(int resId, int x, int y) {
            mIndicatorRes = resId;
            mIndicatorX = x;
            mIndicatorY = y;
            return this;
        }

        public Builder addMessage(String message, int textSizeSp) {
            mMessage = message;
            mMessageSize = textSizeSp;
            return this;
        }

        public Builder setPositiveButton(String text, int textSizeSp, View.OnClickListener listener) {
            mButtonText = text;
            mButtonSize = textSizeSp;
            mButtonListener = listener;
            return this;
        }

        public Builder dismissAnyWhere(boolean dismissAnyWhere) {
            mDismissAnyWhere = dismissAnyWhere;
            return this;
        }

        public EasyGuide build() {
            return new EasyGuide(this);
        }
    }
}
