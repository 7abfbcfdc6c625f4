/*
 * Casts each listener to ProgressListener and each event to EventObject, then calls onProgress.
 */
package app.statemachine;

import app.signature.Dispatcher;

import java.util.EventObject;

public class ProgressListenerDispatcher extends Dispatcher {

    @Override
    public void dispatch(Object listener, Object event) {
        ((ProgressListener)listener).onProgress((EventObject)event);
    }
}
