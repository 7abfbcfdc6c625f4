/*
 * Receives the date chosen in the dialog that DatePickerRunnable opened and sends it to the HTML
 * form's callback as yyyy/MM/dd, together with the user state of the original request.
 */
package com.renvaro.selfservice;

import android.app.DatePickerDialog;
import android.widget.DatePicker;

import org.json.JSONObject;

import org.joda.time.DateTime;
import org.json.JSONException;

import app.logging.FileLogger;

public class DatePickerListener implements DatePickerDialog.OnDateSetListener {

    public final DatePickerRunnable owner;

    public DatePickerListener(final DatePickerRunnable runnableOwner) {
        this.owner = runnableOwner;
    }

    @Override
    public void onDateSet(final DatePicker view, final int year, final int month,
                          final int day) {

        try {

            final TaskActivity activity = owner.host.activity;

            final String callback = owner.params.get("callback").toString();

            final String userState = owner.userState;

            final JSONObject hvp = new JSONObject();

            // The platform dialog counts months from 0 and Joda from 1, hence month + 1; e.g.
            // month 0 and day 5 give a string ending in "/01/05".
            final String dateString = new DateTime(year, month + 1, day, 0, 0).toString("yyyy/MM/dd");

            hvp.put("value", dateString);

            TaskActivity.invokeResponse(activity, callback, userState, hvp);

        } catch (final JSONException ex) {

            FileLogger.logError(ex);
        }
    }
}
