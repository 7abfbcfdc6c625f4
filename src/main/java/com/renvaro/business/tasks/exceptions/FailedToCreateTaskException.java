/*
 * Checked exception that keeps any Throwable as its cause, not only an Exception, alongside the
 * message.
 */
package com.renvaro.business.tasks.exceptions;

public class FailedToCreateTaskException extends Exception {
    public FailedToCreateTaskException(String message, Throwable cause) {
        super(message, cause);
    }
}
