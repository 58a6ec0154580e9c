// Replacement for AndroidPicker (cn.qqtheme.framework), which no registry serves: picks one of
// several texts on a wheel.
package cn.qqtheme.framework.picker;

import android.app.Activity;
import android.widget.NumberPicker;

public class OptionPicker extends ConfirmPicker {
    protected String[] mItems;
    private NumberPicker mWheel;
    private OnOptionPickListener mListener;

    public interface OnOptionPickListener {
        void onOptionPicked(String item);
    }

    public OptionPicker(Activity activity, String[] items) {
        super(activity);
        mItems = items;
    }

    public void setOnOptionPickListener(OnOptionPickListener listener) {
        mListener = listener;
    }

    @Override
    protected NumberPicker[] makeWheels() {
        mWheel = newWheel(0, mItems.length - 1, 0);
        mWheel.setDisplayedValues(mItems);
        return new NumberPicker[]{mWheel};
    }

    @Override
    protected void onSubmit() {
        if (mListener != null) {
            mListener.onOptionPicked(mItems[mWheel.getValue()]);
        }
    }
}
