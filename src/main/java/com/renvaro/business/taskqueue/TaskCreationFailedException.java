/*
 * Checked exception that wraps the underlying failure as its cause, so the original stack trace
 * stays reachable through getCause.
 */
package com.renvaro.business.taskqueue;

public class TaskCreationFailedException extends Exception {
    public TaskCreationFailedException(String message, Exception e) {
        super(message, e);
    }
}
