// Stand-in for AndroidPicker's DatePicker (year-month-day): three wheels in a dialog within a date range, reporting the pick.
package cn.qqtheme.framework.picker;

import android.app.Activity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.NumberPicker;

import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.Locale;

public class DatePicker extends WheelPicker {
    private int startYear = 1900, startMonth = 1, startDay = 1, endYear = 2100, endMonth = 12, endDay = 31;
    private int year = 2000, month = 1, day = 1;
    private NumberPicker yearWheel, monthWheel, dayWheel;
    private OnYearMonthDayPickListener pickListener;
    private OnWheelListener wheelListener;

    public DatePicker(Activity activity) {
        super(activity);
    }

    /**
     * The argument is ignored, and the three wheels always share the row with equal weight; in the
     * library the flag chooses between weighted and content-sized wheels.
     */
    public void setUseWeight(boolean useWeight) {
    }

    /**
     * The argument is ignored; in the library this flag resets the month and day to their first
     * item when a higher wheel turns, while this stub keeps them and only clamps them into the
     * range.
     */
    public void setResetWhileWheel(boolean resetWhileWheel) {
    }

    public void setRangeStart(int year, int month, int day) {
        startYear = year;
        startMonth = month;
        startDay = day;
    }

    public void setRangeEnd(int year, int month, int day) {
        endYear = year;
        endMonth = month;
        endDay = day;
    }

    public void setSelectedItem(int year, int month, int day) {
        this.year = year;
        this.month = month;
        this.day = day;
    }

    public void setOnDatePickListener(OnYearMonthDayPickListener listener) {
        pickListener = listener;
    }

    public void setOnWheelListener(OnWheelListener listener) {
        wheelListener = listener;
    }

    public String getSelectedYear() {
        return String.valueOf(year);
    }

    public String getSelectedMonth() {
        return String.format(Locale.US, "%02d", month);
    }

    public String getSelectedDay() {
        return String.format(Locale.US, "%02d", day);
    }

    @Override
    protected View makeCenterView() {
        LinearLayout row = new LinearLayout(activity);
        yearWheel = wheel(row);
        monthWheel = wheel(row);
        dayWheel = wheel(row);
        clamp();
        yearWheel.setOnValueChangedListener((p, o, n) -> {
            year = n;
            clamp();
            if (wheelListener != null) {
                wheelListener.onYearWheeled(n - startYear, getSelectedYear());
            }
        });
        monthWheel.setOnValueChangedListener((p, o, n) -> {
            month = n;
            clamp();
            if (wheelListener != null) {
                wheelListener.onMonthWheeled(n - p.getMinValue(), getSelectedMonth());
            }
        });
        dayWheel.setOnValueChangedListener((p, o, n) -> {
            day = n;
            if (wheelListener != null) {
                wheelListener.onDayWheeled(n - p.getMinValue(), getSelectedDay());
            }
        });
        return row;
    }

    private NumberPicker wheel(LinearLayout row) {
        NumberPicker wheel = new NumberPicker(activity);
        wheel.setWrapSelectorWheel(false);
        row.addView(wheel, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
        return wheel;
    }

    /** Keeps the selection inside the range and sets each wheel's bounds. */
    private void clamp() {
        year = set(yearWheel, startYear, endYear, year);
        month = set(monthWheel, year == startYear ? startMonth : 1, year == endYear ? endMonth : 12, month);
        int last = new GregorianCalendar(year, month - 1, 1).getActualMaximum(Calendar.DAY_OF_MONTH);
        boolean first = year == startYear && month == startMonth;
        day = set(dayWheel, first ? startDay : 1, year == endYear && month == endMonth ? Math.min(endDay, last) : last, day);
    }

    private static int set(NumberPicker wheel, int min, int max, int value) {
        value = Math.max(min, Math.min(max, value));
        wheel.setMinValue(min);
        wheel.setMaxValue(max);
        wheel.setValue(value);
        return value;
    }

    @Override
    protected void onSubmit() {
        if (pickListener != null) {
            pickListener.onDatePicked(getSelectedYear(), getSelectedMonth(), getSelectedDay());
        }
    }

    public interface OnYearMonthDayPickListener {
        void onDatePicked(String year, String month, String day);
    }

    public interface OnWheelListener {
        void onYearWheeled(int index, String year);

        void onMonthWheeled(int index, String month);

        void onDayWheeled(int index, String day);
    }
}
