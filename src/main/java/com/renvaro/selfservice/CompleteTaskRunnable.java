package com.renvaro.selfservice;

import com.renvaro.selfservice.b3living.R;

import h.b.b_2;

import shared.core.support.FileLogger;

public class CompleteTaskRunnable implements Runnable {

    public final HostCallRunnable parent;
    public final b_2 params;

    public CompleteTaskRunnable(final HostCallRunnable hostCallRunnable, final b_2 parameters) {
        parent = hostCallRunnable;
        params = parameters;
    }

    @Override
    public void run() {

        try {

            parent.activity.task.getCurrentWorkingTask().applyJson(params.f("data"));

            parent.activity.task.complete();

            parent.activity.finish();

        } catch (final Exception ex) {

            FileLogger.logError(ex);

            TaskActivity.showSingleButtonDialog(parent.activity, ex.getMessage(),
                    parent.activity.getString(R.string.dialog_ok_button_text), null);
        }
    }
}
