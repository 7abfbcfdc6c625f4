/*
 * Final step of the combined picker: it joins the date chosen earlier with the time from this
 * dialog and sends "yyyy/MM/dd HH:mm:ss" to the callback of the DateTimePickerRunnable request. It
 * reaches that request's params and userState through owner.owner.
 */
package com.renvaro.selfservice;

import android.app.TimePickerDialog;
import android.widget.TimePicker;

import org.json.JSONObject;

import org.joda.time.DateTime;
import org.json.JSONException;

import app.logging.FileLogger;

public class TimePickerListenerWithDate implements TimePickerDialog.OnTimeSetListener {

    public final DatePickerThenTimeListener owner;
    /**
     * Date parts as the date dialog reported them; the month is still 0-based.
     */
    public final int dayOfMonth;
    public final int year;
    public final int month;

    public TimePickerListenerWithDate(final DatePickerThenTimeListener runnableOwner, final int year, final int month, final int dayOfMonth) {
        this.owner = runnableOwner;
        this.dayOfMonth = dayOfMonth;
        this.month = month;
        this.year = year;
    }

    @Override
    public void onTimeSet(final TimePicker view, final int hour, final int minute) {

        try {

            final TaskActivity activity = owner.owner.host.activity;

            final String callback = owner.owner.params.get("callback").toString();

            final String userState = owner.owner.userState;

            final JSONObject hvp = new JSONObject();

            // month + 1 converts to Joda's 1-based month, and seconds are always 00; e.g. month
            // 11, day 31, 23:59 gives a string ending in "/12/31 23:59:00".
            final String dateTimeString = new DateTime(year, month + 1, dayOfMonth, hour, minute).toString("yyyy/MM/dd HH:mm:ss");

            hvp.put("value", dateTimeString);

            TaskActivity.invokeResponse(activity, callback, userState, hvp);

        } catch (final JSONException ex) {

            FileLogger.logError(ex);
        }
    }
}
