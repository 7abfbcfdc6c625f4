/*
 * Casts each listener to ResourceChangeListener and each event to EventObject, then calls
 * onResourceChanged.
 */
package app.task;

import app.signature.Dispatcher;

import java.util.EventObject;

public class ResourceChangeDispatcher extends Dispatcher {

    @Override
    public void dispatch(Object listener, Object event) {
        ((ResourceChangeListener)listener).onResourceChanged((EventObject)event);
    }
}
