/*
 * Casts each listener to ResourceListener and each event to a raw ChangeEvent, then calls
 * onResourceEvent.
 */
package app.task;

import app.signature.ChangeEvent;
import app.signature.Dispatcher;

public class ResourceEventDispatcher extends Dispatcher {

    @Override
    public void dispatch(Object listener, Object event) {
        ((ResourceListener)listener).onResourceEvent((ChangeEvent)event);
    }
}
