/*
 * Holds a date-and-time request from the HTML form. When run on the UI thread, it opens a date
 * dialog preset to the given value; DatePickerThenTimeListener follows it with a time dialog
 * before the combined value is returned.
 */
package com.renvaro.selfservice;

import android.app.DatePickerDialog;

import org.json.JSONObject;

import org.joda.time.DateTime;

public class DateTimePickerRunnable implements Runnable {

    public final HostCallRunnable host;
    public final JSONObject params;
    public final String userState;
    public final DateTime dateTime;

    public DateTimePickerRunnable(final HostCallRunnable hostCallRunnableArg, final JSONObject parametersArg,
                                  final String userStateArg, final DateTime dateArg) {

        host = hostCallRunnableArg;
        params = parametersArg;
        userState = userStateArg;
        dateTime = dateArg;
    }

    @Override
    public void run() {
        // The month is converted from Joda's 1-based range to the dialog's 0-based one; hour and
        // minute are read from dateTime later, by the listener.
        final DatePickerDialog d = new DatePickerDialog(host.activity, new DatePickerThenTimeListener(this), dateTime.getYear(),
                dateTime.getChronology().monthOfYear().get(dateTime.getMillis()) - 1,
                dateTime.getChronology().dayOfMonth().get(dateTime.getMillis())
        );

        d.show();
    }
}
