/*
 * Casts each listener to TaskCompletionIdListener and each event to a raw ChangeEvent, then calls
 * onTaskIdCompleted.
 */
package app.task;

import app.signature.ChangeEvent;
import app.signature.Dispatcher;

public class TaskCompletionIdDispatcher extends Dispatcher {

    @Override
    public void dispatch(Object listener, Object event) {
        ((TaskCompletionIdListener)listener).onTaskIdCompleted((ChangeEvent)event);
    }
}
