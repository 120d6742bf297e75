/*
 * A dialog of four number pickers and a solar/lunar choice, filled from an earlier BirthDate or,
 * without one, from 1 January 1990, hour 0, solar. Changing the year, the month or the calendar
 * recomputes how many days the day picker offers, keeping the chosen day within that range.
 * Confirm builds a new BirthDate with its display text, hands it to the listener and closes.
 */
package com.selnono.orangefun.dialog;

import android.app.Dialog;
import android.content.Context;
import android.widget.NumberPicker;
import android.widget.RadioButton;

import com.selnono.orangefun.R;

import java.util.Calendar;
import java.util.Locale;

/**
 * Picks a birth date: year, month, day, hour and the calendar (solar or lunar).
 */
public class BirthDatePickerDialog extends Dialog {
    public interface OnBirthDateSelectedListener {
        void onSelected(BirthDate birth);
    }

    public static class BirthDate {
        public int year;
        public int month;
        public int day;
        public int hour;
        public boolean solar = true;
        public String display;

        /**
         * For example, solar 1990, 1, 1, 0 gives "公历 1990年01月01日 00时".
         */
        public String format() {
            return String.format(Locale.CHINA, "%s %d年%02d月%02d日 %02d时", solar ? "公历" : "农历", year, month, day, hour);
        }
    }

    private final NumberPicker yearPicker;
    private final NumberPicker monthPicker;
    private final NumberPicker dayPicker;
    private final NumberPicker hourPicker;
    private final RadioButton solarButton;

    public BirthDatePickerDialog(Context context, int minYear, int maxYear, BirthDate birth,
                                 final OnBirthDateSelectedListener listener) {
        super(context, R.style.CommonDialog);
        setContentView(R.layout.dialog_birth_picker);
        yearPicker = findViewById(R.id.np_year);
        monthPicker = findViewById(R.id.np_month);
        dayPicker = findViewById(R.id.np_day);
        hourPicker = findViewById(R.id.np_hour);
        solarButton = findViewById(R.id.rb_solar);
        RadioButton lunarButton = findViewById(R.id.rb_lunar);

        // The year is clamped into minYear to maxYear, so a birth year outside that range shows
        // the nearer end.
        setRange(yearPicker, minYear, maxYear, birth == null ? 1990 : birth.year);
        setRange(monthPicker, 1, 12, birth == null ? 1 : birth.month);
        setRange(hourPicker, 0, 23, birth == null ? 0 : birth.hour);
        boolean solar = birth == null || birth.solar;
        solarButton.setChecked(solar);
        lunarButton.setChecked(!solar);
        // The day range starts at 1 to 31 so the given day survives until updateDays trims it to
        // the month: day 30 in February 2001 becomes 28.
        setRange(dayPicker, 1, 31, birth == null ? 1 : birth.day);
        updateDays();
        // Listeners are attached after the initial values, so setting those values doesn't call
        // updateDays; hour changes never affect the day count.
        NumberPicker.OnValueChangeListener onChange = (picker, oldValue, newValue) -> updateDays();
        yearPicker.setOnValueChangedListener(onChange);
        monthPicker.setOnValueChangedListener(onChange);
        solarButton.setOnCheckedChangeListener((button, checked) -> updateDays());

        findViewById(R.id.btn_cancel).setOnClickListener(v -> dismiss());
        findViewById(R.id.btn_confirm).setOnClickListener(v -> {
            BirthDate selected = new BirthDate();
            selected.year = yearPicker.getValue();
            selected.month = monthPicker.getValue();
            selected.day = dayPicker.getValue();
            selected.hour = hourPicker.getValue();
            selected.solar = solarButton.isChecked();
            selected.display = selected.format();
            // The listener is called with no null check, so one must be given.
            listener.onSelected(selected);
            dismiss();
        });
    }

    private static void setRange(NumberPicker picker, int min, int max, int value) {
        picker.setMinValue(min);
        picker.setMaxValue(max);
        picker.setValue(Math.max(min, Math.min(max, value)));
    }

    /**
     * A solar month has its real length; a lunar one has at most 30 days.
     */
    private void updateDays() {
        int days = 30;
        if (solarButton.isChecked()) {
            Calendar calendar = Calendar.getInstance();
            calendar.clear();
            // clear drops the current time fields, and the month is zero-based, hence the minus 1;
            // February 2000 gives 29.
            calendar.set(yearPicker.getValue(), monthPicker.getValue() - 1, 1);
            days = calendar.getActualMaximum(Calendar.DAY_OF_MONTH);
        }
        // The current day is clamped, so 31 in a 30-day month becomes 30.
        setRange(dayPicker, 1, days, dayPicker.getValue());
    }
}
