package app.task;

import app.signature.CollectionChangeEvent;
import app.signature.Dispatcher;

/**
 * Dispatches CollectionChangeEvent; every registered listener must be a TaskFilter instance.
 */
public class ResourceListenerDispatcher extends Dispatcher {

    @Override
    public void dispatch(Object listener, Object event) {
        ((TaskFilter)listener).decide((CollectionChangeEvent)event);
    }
}
