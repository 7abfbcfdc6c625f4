/*
 * Delivers a change event to a handler by casting it to TaskCallback and calling onChange.
 */
package app.task;

import app.signature.ChangeEvent;
import app.signature.Dispatcher;

public class TaskCallbackAdapter extends Dispatcher {
    @Override
    public void dispatch(Object handler, Object ev) {
        ((TaskCallback) handler).onChange((ChangeEvent<WorkingTask> ) ev);
    }
}
