/*
 * Checked exception pairing a message with the Throwable that caused the open to fail.
 */
package com.renvaro.business.tasks.exceptions;

public class FailedToOpenTaskException extends Exception {
    public FailedToOpenTaskException(String message, Throwable cause) { super(message, cause); }
}
