/*
 * Holds the originating HostCallRunnable, the MakeRequest parameters and the form's userState for
 * an event sent through TaskEventManager.sendEventAsync, so they are at hand when the result
 * arrives.
 */
package com.renvaro.selfservice;

import org.json.JSONObject;

import app.task.EventCallback;

public class MakeRequestCallback implements EventCallback {

    public final HostCallRunnable parent;
    public final JSONObject params;
    public final String userState;

    public MakeRequestCallback(final HostCallRunnable hostCallRunnable, final JSONObject value,
                               final String userStateArg) {

        this.parent = hostCallRunnable;
        this.params = value;
        this.userState = userStateArg;
    }

}
