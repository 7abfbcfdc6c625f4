/*
 * Posted to the UI thread by the CompleteSubTask action, it reloads the WebView with the form of
 * the task's now current working task. Any failure, such as an unknown form, is logged and shown
 * in a one-button dialog.
 */
package com.renvaro.selfservice;

import com.renvaro.selfservice.b3living.R;

import app.logging.FileLogger;

public class CompleteSubTaskRunnable implements Runnable {

    public final HostCallRunnable parent;

    public CompleteSubTaskRunnable(final HostCallRunnable hostCallRunnable) {
        parent = hostCallRunnable;
    }

    @Override
    public void run() {

        try {

            parent.activity.loadForm(parent.activity.task.getCurrentWorkingTask().data.formTypeId);

        } catch (final Exception ex) {

            FileLogger.logError(ex);

            TaskActivity.showSingleButtonDialog(parent.activity, ex.getMessage(),
                    parent.activity.getString(R.string.dialog_ok_button_text), null);
        }
    }
}
