/*
 * Runs as the OK action of the completion dialog: it applies the form's final data to the current
 * working task, completes the task and closes the activity.
 */
package com.renvaro.selfservice;

import com.renvaro.selfservice.b3living.R;

import org.json.JSONObject;

import app.logging.FileLogger;

public class CompleteTaskRunnable implements Runnable {

    public final HostCallRunnable parent;
    public final JSONObject params;

    public CompleteTaskRunnable(final HostCallRunnable hostCallRunnable, final JSONObject parameters) {
        parent = hostCallRunnable;
        params = parameters;
    }

    @Override
    public void run() {

        try {

            // params must hold a "data" object; if it is missing, getJSONObject throws, the task
            // is neither completed nor closed, and the error text is shown instead.
            parent.activity.task.getCurrentWorkingTask().applyJson(params.getJSONObject("data"));

            parent.activity.task.complete();

            parent.activity.finish();

        } catch (final Exception ex) {

            FileLogger.logError(ex);

            TaskActivity.showSingleButtonDialog(parent.activity, ex.getMessage(),
                    parent.activity.getString(R.string.dialog_ok_button_text), null);
        }
    }
}
