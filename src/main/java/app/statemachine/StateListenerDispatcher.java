/*
 * Casts each listener to StateListener and each event to EventObject, then calls onStateChanged.
 */
package app.statemachine;

import app.signature.Dispatcher;

import java.util.EventObject;

public class StateListenerDispatcher extends Dispatcher {

    @Override
    public void dispatch(Object listener, Object event) {
        ((StateListener)listener).onStateChanged((EventObject)event);
    }
}
