/*
 * Delivers a progress event to a handler by casting it to TaskProgressListener and calling
 * onTaskProgress.
 */
package app.task;

import app.signature.Dispatcher;

import java.util.EventObject;

public class TaskListenerAdapter extends Dispatcher {
    @Override
    public void dispatch(Object handler, Object ev) {
        ((TaskProgressListener) handler).onTaskProgress((EventObject) ev);
    }
}
