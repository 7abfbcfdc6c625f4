package app.task;

import app.signature.CancelableChangeEvent;
import app.signature.Dispatcher;

/**
 * Dispatches CancelableChangeEvent; every registered listener must be a TaskFilter instance.
 */
public class ResourceListenerDispatcher extends Dispatcher {

    @Override
    public void dispatch(Object listener, Object event) {
        ((TaskFilter)listener).decide((CancelableChangeEvent)event);
    }
}
