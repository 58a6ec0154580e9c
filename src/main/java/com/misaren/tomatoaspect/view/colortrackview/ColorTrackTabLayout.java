/*
 * Keeps tab title colours in step with a ViewPager. The listener mColorTracker, attached in
 * setupWithViewPager, blends the two titles on either side of the scroll. resetTabTextColors gives
 * the current tab the selected colour and every other tab the normal one when scrolling stops, a
 * page is picked, a pager is attached or a tab is added. Tab views are found by index in the
 * layout's first child, and the colour is set on each TextView directly inside a tab view.
 */
package com.misaren.tomatoaspect.view.colortrackview;

import android.animation.ArgbEvaluator;
import android.content.Context;
import android.content.res.ColorStateList;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewCompat;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

/**
 * A TabLayout whose tab titles change colour as the pager scrolls: the title being left fades
 * from the selected colour to the normal one while the title being reached does the opposite.
 * The two colours are the TabLayout's own tab text colours (normal and selected state).
 */
public class ColorTrackTabLayout extends TabLayout {

    /**
     * State set used to read the selected colour out of the tab text ColorStateList.
     */
    private static final int[] SELECTED = {android.R.attr.state_selected};

    private final ArgbEvaluator mEvaluator = new ArgbEvaluator();
    /**
     * -1 means no padding has been asked for, so applyTabPadding leaves tabs alone until
     * setTabPaddingLeftAndRight stores a value of zero or more.
     */
    private int mTabPaddingLeft = -1;
    private int mTabPaddingRight = -1;
    private ViewPager mViewPager;

    private final ViewPager.OnPageChangeListener mColorTracker = new ViewPager.SimpleOnPageChangeListener() {
        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            int normal = normalColor();
            int selected = selectedColor();
            // At offset 0 the title at position keeps the selected colour and the next title the
            // normal one. At 0.25 the left title is a quarter of the way to normal. At 1 the two
            // colours have swapped.
            setTabTextColor(position, (Integer) mEvaluator.evaluate(positionOffset, selected, normal));
            // On the last tab, position + 1 has no view, so tabView returns null and nothing is
            // coloured.
            setTabTextColor(position + 1, (Integer) mEvaluator.evaluate(positionOffset, normal, selected));
        }

        @Override
        public void onPageScrollStateChanged(int state) {
            if (state == ViewPager.SCROLL_STATE_IDLE) {
                // Once the pager settles, whatever blend the last scroll frame left is replaced by
                // exact colours.
                resetTabTextColors(mViewPager.getCurrentItem());
            }
        }

        @Override
        public void onPageSelected(int position) {
            // Skipped while the pager has no adapter or the adapter has no pages.
            if (mViewPager.getAdapter() != null && mViewPager.getAdapter().getCount() > 0) {
                resetTabTextColors(position);
            }
        }
    };

    public ColorTrackTabLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Sets the left and right padding of every tab, the ones there now and the ones added later.
     */
    public void setTabPaddingLeftAndRight(int left, int right) {
        mTabPaddingLeft = left;
        mTabPaddingRight = right;
        for (int i = 0; i < getTabCount(); i++) {
            applyTabPadding(tabView(i));
        }
    }

    @Override
    public void setupWithViewPager(@Nullable ViewPager viewPager) {
        // Detaches from the previous pager so it stops driving this layout's colours.
        if (mViewPager != null) {
            mViewPager.removeOnPageChangeListener(mColorTracker);
        }
        super.setupWithViewPager(viewPager);
        mViewPager = viewPager;
        if (viewPager != null) {
            viewPager.addOnPageChangeListener(mColorTracker);
            resetTabTextColors(viewPager.getCurrentItem());
        }
    }

    @Override
    public void addTab(@NonNull Tab tab, int position, boolean setSelected) {
        super.addTab(tab, position, setSelected);
        // The stored padding is applied to the new tab's view by its index. The colours are then
        // reset so the new title follows the pager's current page.
        applyTabPadding(tabView(position));
        if (mViewPager != null) {
            resetTabTextColors(mViewPager.getCurrentItem());
        }
    }

    private void applyTabPadding(View tabView) {
        // Only the left value is checked: a left value of zero or more is taken as the sign that
        // padding has been set.
        if (tabView != null && mTabPaddingLeft >= 0) {
            ViewCompat.setPaddingRelative(tabView, mTabPaddingLeft, tabView.getPaddingTop(),
                    mTabPaddingRight, tabView.getPaddingBottom());
        }
    }

    private void resetTabTextColors(int selectedPosition) {
        for (int i = 0; i < getTabCount(); i++) {
            setTabTextColor(i, i == selectedPosition ? selectedColor() : normalColor());
        }
    }

    private void setTabTextColor(int position, int color) {
        View tabView = tabView(position);
        if (tabView instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) tabView;
            for (int i = 0; i < group.getChildCount(); i++) {
                if (group.getChildAt(i) instanceof TextView) {
                    ((TextView) group.getChildAt(i)).setTextColor(color);
                }
            }
        }
    }

    /** The tab views sit in the TabLayout's one child, the tab strip, in tab order. */
    private View tabView(int position) {
        ViewGroup strip = (ViewGroup) getChildAt(0);
        // An out-of-range position gives null, which every caller treats as no tab.
        return position >= 0 && position < strip.getChildCount() ? strip.getChildAt(position) : null;
    }

    private int normalColor() {
        ColorStateList colors = getTabTextColors();
        // Fixed fallback colours are used when the layout has no tab text colours.
        return colors == null ? 0xFF666666 : colors.getDefaultColor();
    }

    private int selectedColor() {
        ColorStateList colors = getTabTextColors();
        // If the colour list has no selected state, its default colour is returned, so the normal
        // and selected colours can be the same.
        return colors == null ? 0xFF000000 : colors.getColorForState(SELECTED, colors.getDefaultColor());
    }
}
