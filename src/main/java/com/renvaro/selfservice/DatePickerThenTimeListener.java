/*
 * First step of a combined date-and-time choice: once a date is picked, it opens a 24-hour time
 * dialog preset to the request's time and hands the chosen date on to TimePickerListenerWithDate.
 */
package com.renvaro.selfservice;

import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.widget.DatePicker;

public class DatePickerThenTimeListener implements DatePickerDialog.OnDateSetListener {

    public final DateTimePickerRunnable owner;

    public DatePickerThenTimeListener(final DateTimePickerRunnable runnableOwner) {
        this.owner = runnableOwner;
    }

    @Override
    public void onDateSet(final DatePicker view, final int year, final int monthOfYear, final int dayOfMonth) {

        // monthOfYear is still 0-based here; TimePickerListenerWithDate adds 1 when it builds the
        // result.
        final TimePickerDialog t = new TimePickerDialog(owner.host.activity, new TimePickerListenerWithDate(this, year,
                monthOfYear, dayOfMonth), owner.dateTime.getChronology().hourOfDay().get(owner.dateTime.getMillis()),
                owner.dateTime.getChronology().minuteOfHour().get(owner.dateTime.getMillis()), true);

        t.show();
    }
}
