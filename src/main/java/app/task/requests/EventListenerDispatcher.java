/*
 * Adapts Dispatcher to EventListener by casting the listener and the event; any other types throw
 * ClassCastException.
 */
package app.task.requests;

import app.signature.Dispatcher;

import java.util.EventObject;

public class EventListenerDispatcher extends Dispatcher {
  @Override
  public void dispatch(Object listener, Object event) {
    ((EventListener) listener).onEvent((EventObject) event);
  }
}
