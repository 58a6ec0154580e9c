// Replacement for AndroidPicker (cn.qqtheme.framework), which no registry serves: the base of its
// pickers, a dialog of wheels (the platform's NumberPicker) under a line, with OK and cancel; OK
// hands the picked values to the picker's listener.
package cn.qqtheme.framework.picker;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Build;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.NumberPicker;

/**
 * Shows an alert dialog holding a divider line, about one density-independent pixel tall, above
 * the subclass's makeWheels wheels in equal-width columns; the text color is applied only on API
 * 29 and up, where NumberPicker.setTextColor exists, and OK calls onSubmit.
 */
public abstract class ConfirmPicker {
    protected final Activity mActivity;
    private int mLineColor = Color.LTGRAY;
    private int mTextColor = Color.BLACK;

    protected ConfirmPicker(Activity activity) {
        mActivity = activity;
    }

    public void setLineColor(int lineColor) {
        mLineColor = lineColor;
    }

    public void setTextColor(int textColor) {
        mTextColor = textColor;
    }

    public void show() {
        LinearLayout content = new LinearLayout(mActivity);
        content.setOrientation(LinearLayout.VERTICAL);
        View line = new View(mActivity);
        line.setBackgroundColor(mLineColor);
        content.addView(line, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                Math.max(1, (int) mActivity.getResources().getDisplayMetrics().density)));
        LinearLayout wheels = new LinearLayout(mActivity);
        wheels.setOrientation(LinearLayout.HORIZONTAL);
        for (NumberPicker wheel : makeWheels()) {
            if (Build.VERSION.SDK_INT >= 29) {
                wheel.setTextColor(mTextColor);
            }
            wheels.addView(wheel, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        }
        content.addView(wheels);
        new AlertDialog.Builder(mActivity)
                .setView(content)
                .setNegativeButton("取消", null)
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        onSubmit();
                    }
                })
                .show();
    }

    protected abstract NumberPicker[] makeWheels();

    protected abstract void onSubmit();

    protected NumberPicker newWheel(int min, int max, int value) {
        NumberPicker wheel = new NumberPicker(mActivity);
        wheel.setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);
        wheel.setMinValue(min);
        wheel.setMaxValue(max);
        wheel.setValue(value);
        wheel.setWrapSelectorWheel(false);
        return wheel;
    }
}
