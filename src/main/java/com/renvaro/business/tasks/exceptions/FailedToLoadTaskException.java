/*
 * Checked exception pairing a message with the Throwable that caused the load to fail.
 */
package com.renvaro.business.tasks.exceptions;

public class FailedToLoadTaskException extends Exception {
    public FailedToLoadTaskException(String message, Throwable cause) { super(message, cause); }
}
