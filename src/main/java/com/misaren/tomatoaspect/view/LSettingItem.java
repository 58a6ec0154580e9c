/*
 * A horizontal settings row built from the view_l_setting_item layout. The constructor inflates
 * the children, reads the four styleable attributes and applies them, and hides either icon when
 * its drawable is missing. After that only the right text can be changed through this class, and
 * the right icon is returned so callers can change it directly.
 */
package com.misaren.tomatoaspect.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.misaren.tomatoaspect.R;

/**
 * One settings row: an optional left icon and the left title, then a right text and an optional
 * right icon. The row itself takes the click listener. Attributes: leftIcon, leftText, rightText,
 * rightIcon (an icon attribute left out hides that icon).
 */
public class LSettingItem extends LinearLayout {

    private TextView mTvRightText;
    private ImageView mIvRightIcon;

    public LSettingItem(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        // attachToRoot true puts the layout's views inside this LinearLayout, so the findViewById
        // calls below find them.
        LayoutInflater.from(context).inflate(R.layout.view_l_setting_item, this, true);
        ImageView ivLeftIcon = findViewById(R.id.iv_l_setting_item_left_icon);
        TextView tvLeftText = findViewById(R.id.tv_l_setting_item_left_text);
        mTvRightText = findViewById(R.id.tv_l_setting_item_right_text);
        mIvRightIcon = findViewById(R.id.iv_l_setting_item_right_icon);

        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.LSettingItem);
        tvLeftText.setText(a.getString(R.styleable.LSettingItem_leftText));
        mTvRightText.setText(a.getString(R.styleable.LSettingItem_rightText));
        setIcon(ivLeftIcon, a.getDrawable(R.styleable.LSettingItem_leftIcon));
        setIcon(mIvRightIcon, a.getDrawable(R.styleable.LSettingItem_rightIcon));
        // Returns the TypedArray to the pool; no values may be read from it after this.
        a.recycle();
    }

    private static void setIcon(ImageView view, Drawable icon) {
        view.setImageDrawable(icon);
        // GONE rather than INVISIBLE, so a missing icon takes no space in the row.
        view.setVisibility(icon == null ? View.GONE : View.VISIBLE);
    }

    public void setRightText(String text) {
        mTvRightText.setText(text);
    }

    public String getRightText() {
        // Returns an empty string, not null, when no text was set.
        return mTvRightText.getText().toString();
    }

    public ImageView getmIvRightIcon() {
        return mIvRightIcon;
    }
}
