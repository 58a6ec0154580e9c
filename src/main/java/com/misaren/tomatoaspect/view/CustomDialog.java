package com.misaren.tomatoaspect.view;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;

/**
 * A dialog showing one inflated layout. The builder inflates the layout as soon as it is given,
 * so its views can be looked up and given click listeners before or after {@link Builder#build()}.
 */
public class CustomDialog extends Dialog {

    private CustomDialog(Builder builder) {
        super(builder.mContext, builder.mStyle);
        setContentView(builder.mView);
        setCanceledOnTouchOutside(builder.mCancelTouchout);
    }

    public static final class Builder {
        private final Context mContext;
        private View mView;
        private int mStyle;
        private boolean mCancelTouchout = true;

        public Builder(Context context) {
            mContext = context;
        }

        public Builder view(int layoutRes) {
            mView = LayoutInflater.from(mContext).inflate(layoutRes, null);
            return this;
        }

        public Builder style(int style) {
            mStyle = style;
            return this;
        }

        public Builder cancelTouchout(boolean cancelTouchout) {
            mCancelTouchout = cancelTouchout;
            return this;
        }

        public Builder addViewOnclick(View.OnClickListener listener, int viewRes) {
            mView.findViewById(viewRes).setOnClickListener(listener);
            return this;
        }

        public View findView(int viewRes) {
            return mView.findViewById(viewRes);
        }

        public CustomDialog build() {
            return new CustomDialog(this);
        }
    }
}
