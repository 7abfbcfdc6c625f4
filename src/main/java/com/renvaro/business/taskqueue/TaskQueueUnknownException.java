/*
 * Checked exception carrying only a message, with no cause attached, so callers must declare or
 * catch it.
 */
package com.renvaro.business.taskqueue;

public class TaskQueueUnknownException extends Exception {
    public TaskQueueUnknownException(String message) {
        super(message);
    }
}
