/*
 * Unchecked, because it extends IllegalStateException, so methods may throw it without declaring
 * it.
 */
package com.renvaro.business.tasks.exceptions;

public class TaskDeletedException extends IllegalStateException {
    public TaskDeletedException(String message) {
        super(message);
    }
}
