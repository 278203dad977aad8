/*
 * Builds a dialog from a shared three-wheel picker layout, hiding the third wheel and using the
 * first two for hours and minutes. create wires the confirm and cancel buttons to the dialog. The
 * listener field is read at click time, so a listener set on the same Builder after create still
 * gets the calls. Confirm dismisses, which does not raise the cancel callback. The cancel button,
 * and a back press on the cancelable dialog, go through cancel and end in listener.onCancel.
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
 * Hour and minute wheels, starting at the current time, with cancel and confirm, made by Builder.
 * Confirm hands [hour, minute] to the listener.
 */
public class TimePickerDialog extends Dialog {

    public interface OnTimeSelectedListener {
        void onTimeSelected(int[] time);

        void onCancel();
    }

    private TimePickerDialog(Context context) {
        super(context);
    }

    public static class Builder {
        private final Context context;
        private OnTimeSelectedListener listener;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder setOnTimeSelectedListener(OnTimeSelectedListener listener) {
            this.listener = listener;
            return this;
        }

        public TimePickerDialog create() {
            final TimePickerDialog dialog = new TimePickerDialog(context);
            View view = LayoutInflater.from(context).inflate(R.layout.siit_views_picker, null);
            final NumberPicker hour = view.findViewById(R.id.siit_picker_1);
            final NumberPicker minute = view.findViewById(R.id.siit_picker_2);
            view.findViewById(R.id.siit_picker_3).setVisibility(View.GONE);
            Calendar now = Calendar.getInstance();
            // NumberPicker keeps setValue within its min and max, so the range must be set before
            // the value. The minimum stays at its default of 0, which gives 0 to 23 here.
            hour.setMaxValue(23);
            hour.setValue(now.get(Calendar.HOUR_OF_DAY));
            minute.setMaxValue(59);
            minute.setValue(now.get(Calendar.MINUTE));

            view.findViewById(R.id.siit_picker_ok).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.onTimeSelected(new int[]{hour.getValue(), minute.getValue()});
                    }
                    dialog.dismiss();
                }
            });
            view.findViewById(R.id.siit_picker_cancel).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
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
            // The title feature must be requested before setContentView, which Android enforces by
            // throwing otherwise.
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setContentView(view);
            return dialog;
        }
    }
}
