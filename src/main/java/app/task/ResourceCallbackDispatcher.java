/*
 * Casts each listener to ResourceCallback and each event to a raw ChangeEvent for onResource.
 */
package app.task;

import app.signature.ChangeEvent;
import app.signature.Dispatcher;

public class ResourceCallbackDispatcher extends Dispatcher {

    @Override
    public void dispatch(Object listener, Object event) {
        ((ResourceCallback)listener).onResource((ChangeEvent)event);
    }
}
