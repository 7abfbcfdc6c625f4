/*
 * Casts each listener to TaskEventListener and each event to EventObject for onTaskEvent.
 */
package app.task;

import app.signature.Dispatcher;

import java.util.EventObject;

public class TaskEventDispatcher extends Dispatcher {

    @Override
    public void dispatch(Object listener, Object event) {
        ((TaskEventListener)listener).onTaskEvent((EventObject)event);
    }
}
