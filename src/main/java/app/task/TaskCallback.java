package app.task;

import app.signature.ChangeEvent;

/**
 * Receives change events for a Task2.
 */
public interface TaskCallback {
    void onChange(ChangeEvent<Task2> ev);
}
