/*
 * Casts each listener to TaskCompletionListener and each event to a raw ChangeEvent, then calls
 * onTaskCompleted.
 */
package app.task;

import app.signature.ChangeEvent;
import app.signature.Dispatcher;

public class TaskCompletionDispatcher extends Dispatcher {

    @Override
    public void dispatch(Object listener, Object event) {
        ((TaskCompletionListener)listener).onTaskCompleted((ChangeEvent)event);
    }
}
