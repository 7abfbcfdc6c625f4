package com.renvaro.selfservice;

import android.app.TimePickerDialog;
import android.widget.TimePicker;

import h.b.b_2;

import org.joda.time.DateTime;
import org.json.JSONException;

import shared.core.support.FileLogger;

public class TimePickerListener implements TimePickerDialog.OnTimeSetListener {

    public final TimePickerRunnable owner;

    public TimePickerListener(final TimePickerRunnable runnableOwner) {
        this.owner = runnableOwner;
    }

    @Override
    public void onTimeSet(final TimePicker view, final int hour, final int minute) {

        try {

            final TaskActivity activity = owner.host.activity;

            final String callback = owner.params.a("callback").toString();

            final String userState = owner.userState;

            final b_2 hvp = new b_2();

            final String timeString = new DateTime(1, 1, 1, hour, minute).toString("HH:mm:ss");

            hvp.a("value", timeString);

            TaskActivity.invokeResponse(activity, callback, userState, hvp);

        } catch (final JSONException ex) {

            FileLogger.logError(ex);
        }
    }
}
