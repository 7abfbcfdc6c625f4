/*
 * Receives the time chosen in the dialog that TimePickerRunnable opened and sends it to the form's
 * callback as HH:mm:ss, with seconds always 00, along with the request's user state.
 */
package com.renvaro.selfservice;

import android.app.TimePickerDialog;
import android.widget.TimePicker;

import org.json.JSONObject;

import org.joda.time.DateTime;
import org.json.JSONException;

import app.logging.FileLogger;

public class TimePickerListener implements TimePickerDialog.OnTimeSetListener {

    public final TimePickerRunnable owner;

    public TimePickerListener(final TimePickerRunnable runnableOwner) {
        this.owner = runnableOwner;
    }

    @Override
    public void onTimeSet(final TimePicker view, final int hour, final int minute) {

        try {

            final TaskActivity activity = owner.host.activity;

            final String callback = owner.params.get("callback").toString();

            final String userState = owner.userState;

            final JSONObject hvp = new JSONObject();

            // The date parts are fixed and only carry the time for formatting; e.g. hour 9 and
            // minute 5 give "09:05:00".
            final String timeString = new DateTime(1, 1, 1, hour, minute).toString("HH:mm:ss");

            hvp.put("value", timeString);

            TaskActivity.invokeResponse(activity, callback, userState, hvp);

        } catch (final JSONException ex) {

            FileLogger.logError(ex);
        }
    }
}
