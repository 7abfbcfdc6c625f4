/*
 * Holds a time request from the HTML form. When run on the UI thread, it opens a time dialog
 * preset to the hour and minute of time, and TimePickerListener reports the choice using this
 * object's params and userState.
 */
package com.renvaro.selfservice;

import android.app.TimePickerDialog;

import org.json.JSONObject;

import org.joda.time.DateTime;

public class TimePickerRunnable implements Runnable {

    public final HostCallRunnable host;
    public final JSONObject params;
    public final String userState;
    public final DateTime time;

    public TimePickerRunnable(final HostCallRunnable hostCallRunnableArg, final JSONObject parametersArg,
                              final String userStateArg, final DateTime timeArg) {

        host = hostCallRunnableArg;
        params = parametersArg;
        userState = userStateArg;
        time = timeArg;
    }

    @Override
    public void run() {

        // The final true puts the dialog in 24-hour mode.
        final TimePickerDialog d = new TimePickerDialog(host.activity, new TimePickerListener(this),
                time.getChronology().hourOfDay().get(time.getMillis()), time.getChronology().minuteOfHour().get(time.getMillis()), true);

        d.show();

    }
}
