/*
 * Checked exception carrying only a message and no cause; callers must declare or catch it.
 */
package com.renvaro.business.taskqueue;

public class TaskUpdateCancelledException extends Exception {
    public TaskUpdateCancelledException(String message) {
        super(message);
    }
}
