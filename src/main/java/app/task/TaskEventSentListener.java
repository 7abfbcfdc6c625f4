/*
 * Notified with each task event after its upload has completed.
 */
package app.task;

import app.signature.ChangeEvent;

public interface TaskEventSentListener {

    void onEvent(ChangeEvent<TaskEvent> evt);
}
