package com.cy.oihp.widget;

import android.app.TimePickerDialog;
import android.content.Context;
import android.widget.TextView;
import android.widget.TimePicker;

import java.util.Locale;

/**
 * A 24-hour time picker that writes the chosen time back into a TextView as "H:mm".
 */
public class ShowHalfTimeDialog {

    private final Context context;

    /** Made before the activity's onCreate, so it only keeps the context. */
    public ShowHalfTimeDialog(Context context) {
        this.context = context;
    }

    public void showTimepickdialog(final TextView textView, int hour, int minute) {
        new TimePickerDialog(context, new TimePickerDialog.OnTimeSetListener() {
            @Override
            public void onTimeSet(TimePicker view, int hourOfDay, int minuteOfHour) {
                textView.setText(String.format(Locale.US, "%d:%02d", hourOfDay, minuteOfHour));
            }
        }, hour, minute, true).show();
    }
}
