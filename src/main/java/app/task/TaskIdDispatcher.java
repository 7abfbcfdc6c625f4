/*
 * Casts each listener to TaskIdCallback and each event to a raw ChangeEvent for onTaskId.
 */
package app.task;

import app.signature.ChangeEvent;
import app.signature.Dispatcher;

public class TaskIdDispatcher extends Dispatcher {

    @Override
    public void dispatch(Object listener, Object event) {
        ((TaskIdCallback)listener).onTaskId((ChangeEvent)event);
    }
}
