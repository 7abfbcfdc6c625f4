package app.task;

import app.signature.ChangeEvent;

/**
 * Receives change events for a WorkingTask.
 */
public interface TaskCallback {
    void onChange(ChangeEvent<WorkingTask> ev);
}
