package app.task;

import app.signature.ChangeEvent;
import app.signature.Dispatcher;

/**
 * Each listener is cast to TaskEventSentListener, so only those may be registered.
 */
public class TaskEventNotifier extends Dispatcher {

    @Override
    public void dispatch(Object listener, Object evt) {
        ((TaskEventSentListener) listener).onEvent((ChangeEvent) evt);
    }
}
