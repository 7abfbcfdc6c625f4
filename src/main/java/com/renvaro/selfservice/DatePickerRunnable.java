/*
 * Holds a date request from the HTML form. When run on the UI thread, it opens a platform date
 * dialog preset to the given date, and DatePickerListener reports the choice back using this
 * object's params and userState.
 */
package com.renvaro.selfservice;

import android.app.DatePickerDialog;

import org.json.JSONObject;

import org.joda.time.DateTime;

public class DatePickerRunnable implements Runnable {

    public final HostCallRunnable host;
    public final JSONObject params;
    public final String userState;
    public final DateTime date;

    public DatePickerRunnable(final HostCallRunnable hostCallRunnableArg, final JSONObject parametersArg,
                              final String userStateArg, final DateTime dateArg) {

        host = hostCallRunnableArg;
        params = parametersArg;
        userState = userStateArg;
        date = dateArg;
    }

    @Override
    public void run() {

        // Joda months run from 1 to 12 while the dialog expects 0 to 11, hence the - 1.
        final DatePickerDialog d = new DatePickerDialog(host.activity, new DatePickerListener(this), date.getYear(),
                date.getChronology().monthOfYear().get(date.getMillis()) - 1, date.getChronology().dayOfMonth().get(date.getMillis()));

        d.show();

    }
}
