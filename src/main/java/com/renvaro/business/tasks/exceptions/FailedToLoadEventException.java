/*
 * Checked exception pairing a message with the Throwable that caused the load to fail.
 */
package com.renvaro.business.tasks.exceptions;

public class FailedToLoadEventException extends Exception {
    public FailedToLoadEventException(String message, Throwable cause) { super(message, cause); }
}
