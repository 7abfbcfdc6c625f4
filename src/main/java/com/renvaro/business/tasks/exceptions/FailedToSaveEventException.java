/*
 * Checked exception that can be raised with or without an underlying cause.
 */
package com.renvaro.business.tasks.exceptions;

public class FailedToSaveEventException extends Exception {
    public FailedToSaveEventException(String message) {
        super(message);
    }

    /**
     * Use this form when a lower-level failure exists, so getCause returns it.
     */
    public FailedToSaveEventException(String message, Throwable cause) {
        super(message, cause);
    }
}
