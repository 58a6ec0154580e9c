// Replacement for AndroidPicker (cn.qqtheme.framework), which no registry serves: picks a date on
// year, month and day wheels; the day wheel follows the length of the picked month. The listener
// gets the year as digits and month and day as two digits ("1990", "05", "12").
package cn.qqtheme.framework.picker;

import android.app.Activity;
import android.widget.NumberPicker;

import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.Locale;

public class DatePicker extends ConfirmPicker {
    private int mStartYear = 1970;
    private int mEndYear = 2100;
    private int mSelectedYear;
    private int mSelectedMonth = 1;
    private int mSelectedDay = 1;
    private NumberPicker mYearWheel;
    private NumberPicker mMonthWheel;
    private NumberPicker mDayWheel;
    private OnYearMonthDayPickListener mListener;

    public interface OnYearMonthDayPickListener {
        void onDatePicked(String year, String month, String day);
    }

    public DatePicker(Activity activity) {
        super(activity);
        mSelectedYear = Calendar.getInstance().get(Calendar.YEAR);
    }

    public void setRange(int startYear, int endYear) {
        mStartYear = startYear;
        mEndYear = endYear;
    }

    public void setSelectedItem(int year, int month, int day) {
        mSelectedYear = year;
        mSelectedMonth = month;
        mSelectedDay = day;
    }

    public void setOnDatePickListener(OnYearMonthDayPickListener listener) {
        mListener = listener;
    }

    @Override
    protected NumberPicker[] makeWheels() {
        int year = Math.min(Math.max(mSelectedYear, mStartYear), mEndYear);
        mYearWheel = newWheel(mStartYear, mEndYear, year);
        mMonthWheel = newWheel(1, 12, mSelectedMonth);
        mDayWheel = newWheel(1, daysIn(year, mSelectedMonth), Math.min(mSelectedDay, daysIn(year, mSelectedMonth)));
        NumberPicker.OnValueChangeListener follow = new NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                mDayWheel.setMaxValue(daysIn(mYearWheel.getValue(), mMonthWheel.getValue()));
            }
        };
        mYearWheel.setOnValueChangedListener(follow);
        mMonthWheel.setOnValueChangedListener(follow);
        return new NumberPicker[]{mYearWheel, mMonthWheel, mDayWheel};
    }

    private static int daysIn(int year, int month) {
        return new GregorianCalendar(year, month - 1, 1).getActualMaximum(Calendar.DAY_OF_MONTH);
    }

    @Override
    protected void onSubmit() {
        if (mListener != null) {
            mListener.onDatePicked(String.valueOf(mYearWheel.getValue()),
                    String.format(Locale.US, "%02d", mMonthWheel.getValue()),
                    String.format(Locale.US, "%02d", mDayWheel.getValue()));
        }
    }
}
