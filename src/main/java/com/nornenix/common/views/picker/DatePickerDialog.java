/*
 * Builder gathers a starting date and a latest date; create inflates a three-wheel layout, fills
 * the wheels and wires the buttons. Each part of the starting date left at -1 comes from today.
 * Every change on the year or month wheel reruns limit to narrow the month and day wheels. Confirm
 * reads the three wheels, and any cancel of the dialog reaches the listener's onCancel.
 */
package com.nornenix.common.views.picker;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.NumberPicker;

import com.nornenix.common.R;

import java.util.Calendar;

/**
 * Year, month and day wheels with cancel and confirm, made by Builder. Confirm hands
 * [year, month, day] (month and day from 1) to the listener; nothing later than the max date can
 * be picked.
 */
public class DatePickerDialog extends Dialog {

    private static final int MIN_YEAR = 1900;

    public interface OnDateSelectedListener {
        void onDateSelected(int[] date);

        void onCancel();
    }

    private DatePickerDialog(Context context) {
        super(context);
    }

    public static class Builder {
        private final Context context;
        private OnDateSelectedListener listener;
        // Selections are positions counted from 0 (the value less 1), as for month and day.
        private int selectYear = -1, selectMonth = -1, selectDay = -1;
        /**
         * Latest pickable date, with month and day counting from 1 as on the wheels, unlike the
         * selections; 2100-12-31 unless set.
         */
        private int maxYear = 2100, maxMonth = 12, maxDay = 31;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder setOnDateSelectedListener(OnDateSelectedListener listener) {
            this.listener = listener;
            return this;
        }

        /**
         * Takes the year less 1: create shows selectYear + 1, so passing 2018 shows 2019.
         */
        public Builder setSelectYear(int year) {
            this.selectYear = year;
            return this;
        }

        public Builder setSelectMonth(int month) {
            this.selectMonth = month;
            return this;
        }

        public Builder setSelectDay(int day) {
            this.selectDay = day;
            return this;
        }

        public Builder setMaxYear(int year) {
            this.maxYear = year;
            return this;
        }

        public Builder setMaxMonth(int month) {
            this.maxMonth = month;
            return this;
        }

        public Builder setMaxDay(int day) {
            this.maxDay = day;
            return this;
        }

        public DatePickerDialog create() {
            final DatePickerDialog dialog = new DatePickerDialog(context);
            View view = LayoutInflater.from(context).inflate(R.layout.siit_views_picker, null);
            final NumberPicker year = view.findViewById(R.id.siit_picker_1);
            final NumberPicker month = view.findViewById(R.id.siit_picker_2);
            final NumberPicker day = view.findViewById(R.id.siit_picker_3);
            Calendar now = Calendar.getInstance();
            year.setMaxValue(maxYear);
            year.setMinValue(MIN_YEAR);
            year.setValue(selectYear >= 0 ? selectYear + 1 : now.get(Calendar.YEAR));
            month.setMaxValue(12);
            month.setMinValue(1);
            // Calendar.MONTH counts from 0, so today's month gets 1 added to match the 1-12 wheel.
            month.setValue(selectMonth >= 0 ? selectMonth + 1 : now.get(Calendar.MONTH) + 1);
            day.setMaxValue(31);
            day.setMinValue(1);
            day.setValue(selectDay >= 0 ? selectDay + 1 : now.get(Calendar.DAY_OF_MONTH));
            // Trims the wheels for the starting date; the listeners are not attached yet, so
            // nothing else would run limit for it.
            limit(year, month, day);
            NumberPicker.OnValueChangeListener onChange = new NumberPicker.OnValueChangeListener() {
                @Override
                public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                    limit(year, month, day);
                }
            };
            // The day wheel gets no listener, since a day change alters no other wheel's range.
            year.setOnValueChangedListener(onChange);
            month.setOnValueChangedListener(onChange);

            view.findViewById(R.id.siit_picker_ok).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        // Wheel values as shown: a month of 6 comes back as 6, though
                        // setSelectMonth would need 5 to start there.
                        listener.onDateSelected(new int[]{year.getValue(), month.getValue(), day.getValue()});
                    }
                    // dismiss, not cancel, so a confirmed dialog does not also send onCancel.
                    dialog.dismiss();
                }
            });
            view.findViewById(R.id.siit_picker_cancel).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // cancel runs the OnCancelListener below, so this button and any other cancel
                    // of the dialog both end in onCancel.
                    dialog.cancel();
                }
            });
            dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface d) {
                    if (listener != null) {
                        listener.onCancel();
                    }
                }
            });
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setContentView(view);
            return dialog;
        }

        /**
         * Months past maxMonth in maxYear, and days past the month's end or past maxDay in the max
         * month, are taken off the wheels (a value beyond drops to the last one left).
         */
        private void limit(NumberPicker year, NumberPicker month, NumberPicker day) {
            // Runs before month.getValue is read below, so the days are counted for the month the
            // wheel holds after this trim.
            month.setMaxValue(year.getValue() == maxYear ? maxMonth : 12);
            Calendar c = Calendar.getInstance();
            // clear drops today's time and other fields, and day 1 exists in every month, so
            // February gives 29 days in 2024 and 28 in 2023.
            c.clear();
            c.set(year.getValue(), month.getValue() - 1, 1);
            int days = c.getActualMaximum(Calendar.DAY_OF_MONTH);
            // With a latest date of 2024-06-15, wheels on 2024-06 allow days up to 15, on 2024-05
            // up to 31, and on 2023-06 up to 30.
            boolean maxMonthShown = year.getValue() == maxYear && month.getValue() == maxMonth;
            day.setMaxValue(maxMonthShown ? Math.min(days, maxDay) : days);
        }
    }
}
