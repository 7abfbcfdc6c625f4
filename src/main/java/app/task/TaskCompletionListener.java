/*
 * Callback receiving a ChangeEvent whose value is a TaskEvent.
 */
package app.task;

import app.signature.ChangeEvent;

public interface TaskCompletionListener {
    public void onTaskCompleted(ChangeEvent<TaskEvent> event);
}
