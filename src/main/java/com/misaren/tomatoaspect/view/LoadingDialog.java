/*
 * A dialog with a spinner layout whose message is set through setTitle.
 */
package com.misaren.tomatoaspect.view;

import android.app.Dialog;
import android.content.Context;
import android.view.Window;
import android.widget.TextView;

import com.misaren.tomatoaspect.R;

/**
 * A small progress dialog; its title is the message shown beside the spinner.
 */
public class LoadingDialog extends Dialog {

    private TextView mTvTitle;

    public LoadingDialog(Context context) {
        super(context);
        // Must come before setContentView, because that is when the window features are fixed.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.view_loading_dialog);
        // Only outside touches are turned off; the back key can still cancel the dialog.
        setCanceledOnTouchOutside(false);
        mTvTitle = findViewById(R.id.tv_loading_dialog_title);
    }

    @Override
    public void setTitle(CharSequence title) {
        // Overriding setTitle sends the text to the layout's TextView instead of the window title,
        // which is hidden.
        mTvTitle.setText(title);
    }
}
