package com.renvaro.selfservice;

import h.b.b_2;

import app.task.EventCallback;

public class MakeRequestCallback implements EventCallback {

    public final HostCallRunnable parent;
    public final b_2 params;
    public final String userState;

    public MakeRequestCallback(final HostCallRunnable hostCallRunnable, final b_2 value,
                               final String userStateArg) {

        this.parent = hostCallRunnable;
        this.params = value;
        this.userState = userStateArg;
    }

}
