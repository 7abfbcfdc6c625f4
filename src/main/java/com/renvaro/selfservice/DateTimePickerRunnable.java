package com.renvaro.selfservice;

import android.app.DatePickerDialog;

import h.b.b_2;

import org.joda.time.DateTime;

public class DateTimePickerRunnable implements Runnable {

    public final HostCallRunnable host;
    public final b_2 params;
    public final String userState;
    public final DateTime dateTime;

    public DateTimePickerRunnable(final HostCallRunnable hostCallRunnableArg, final b_2 parametersArg,
                                  final String userStateArg, final DateTime dateArg) {

        host = hostCallRunnableArg;
        params = parametersArg;
        userState = userStateArg;
        dateTime = dateArg;
    }

    @Override
    public void run() {
        final DatePickerDialog d = new DatePickerDialog(host.activity, new DatePickerThenTimeListener(this), dateTime.getYear(),
                dateTime.getChronology().monthOfYear().get(dateTime.getMillis()) - 1,
                dateTime.getChronology().dayOfMonth().get(dateTime.getMillis())
        );

        d.show();
    }
}
