package com.misaren.tomatoaspect.view.guide;

import android.app.Activity;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

/**
 * A novice guide laid over the whole activity: the screen is dimmed, the highlighted view (if
 * any) is cut out of the dimming, and the guide picture is drawn next to it (below it when the
 * view is in the upper half of the screen, above it otherwise), or in the middle of the screen
 * when nothing is highlighted. A tap removes the guide: anywhere when touching outside dismisses,
 * else only on the picture or the highlighted view.
 */
public class HighLightGuideView extends View {

    private final Activity mActivity;
    private final Paint mDimPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mClearPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private View mTarget;
    private Drawable mGuide;
    private int mHighLightStyle;
    private boolean mTouchOutsideDismiss;
    private final RectF mTargetRect = new RectF();
    private final Rect mGuideRect = new Rect();

    private HighLightGuideView(Activity activity) {
        super(activity);
        mActivity = activity;
        mDimPaint.setColor(0xB3000000);
        mClearPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
        setLayerType(LAYER_TYPE_SOFTWARE, null);
    }

    public static HighLightGuideView builder(Activity activity) {
        return new HighLightGuideView(activity);
    }

    /** Highlights the view and shows the guide picture beside it. */
    public HighLightGuideView addHighLightGuidView(View target, int guideRes) {
        mTarget = target;
        mGuide = ContextCompat.getDrawable(mActivity, guideRes);
        return this;
    }

    /** Shows the guide picture in the middle of the dimmed screen, highlighting nothing. */
    public HighLightGuideView addNoHighLightGuidView(int guideRes) {
        mTarget = null;
        mGuide = ContextCompat.getDrawable(mActivity, guideRes);
        return this;
    }

    /** 0 cuts a rounded rectangle around the highlighted view, any other value a circle. */
    public HighLightGuideView setHighLightStyle(int style) {
        mHighLightStyle = style;
        return this;
    }

    public HighLightGuideView setTouchOutsideDismiss(boolean touchOutsideDismiss) {
        mTouchOutsideDismiss = touchOutsideDismiss;
        return this;
    }

    public void show() {
        ViewGroup decor = (ViewGroup) mActivity.getWindow().getDecorView();
        decor.addView(this, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
    }

    private void dismiss() {
        ViewGroup parent = (ViewGroup) getParent();
        if (parent != null) {
            parent.removeView(this);
        }
    }

    /** Works out where the highlight and the picture go, in this view's coordinates. */
    private void locate() {
        int width = getWidth();
        int height = getHeight();
        int guideWidth = mGuide == null ? 0 : mGuide.getIntrinsicWidth();
        int guideHeight = mGuide == null ? 0 : mGuide.getIntrinsicHeight();
        if (guideWidth <= 0 || guideHeight <= 0) {
            guideWidth = width * 2 / 3;
            guideHeight = guideWidth / 2;
        }
        if (mTarget == null) {
            mTargetRect.setEmpty();
            int left = (width - guideWidth) / 2;
            int top = (height - guideHeight) / 2;
            mGuideRect.set(left, top, left + guideWidth, top + guideHeight);
            return;
        }
        int[] self = new int[2];
        int[] target = new int[2];
        getLocationInWindow(self);
        mTarget.getLocationInWindow(target);
        float pad = 6 * getResources().getDisplayMetrics().density;
        mTargetRect.set(target[0] - self[0] - pad, target[1] - self[1] - pad,
                target[0] - self[0] + mTarget.getWidth() + pad, target[1] - self[1] + mTarget.getHeight() + pad);
        int left = (int) Math.max(0, Math.min(width - guideWidth, mTargetRect.centerX() - guideWidth / 2f));
        int top = mTargetRect.centerY() < height / 2f
                ? (int) mTargetRect.bottom
                : (int) mTargetRect.top - guideHeight;
        mGuideRect.set(left, top, left + guideWidth, top + guideHeight);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        locate();
        canvas.drawRect(0, 0, getWidth(), getHeight(), mDimPaint);
        if (mTarget != null) {
            if (mHighLightStyle == 0) {
                float radius = 8 * getResources().getDisplayMetrics().density;
                canvas.drawRoundRect(mTargetRect, radius, radius, mClearPaint);
            } else {
                canvas.drawCircle(mTargetRect.centerX(), mTargetRect.centerY(),
                        Math.max(mTargetRect.width(), mTargetRect.height()) / 2f, mClearPaint);
            }
        }
        if (mGuide != null) {
            mGuide.setBounds(mGuideRect);
            mGuide.draw(canvas);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_UP) {
            locate();
            float x = event.getX();
            float y = event.getY();
            if (mTouchOutsideDismiss || mGuideRect.contains((int) x, (int) y) || mTargetRect.contains(x, y)) {
                dismiss();
            }
        }
        return true;
    }
}
