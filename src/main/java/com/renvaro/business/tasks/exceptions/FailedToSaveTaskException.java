/*
 * Checked exception pairing a message with the Throwable that caused the save to fail.
 */
package com.renvaro.business.tasks.exceptions;

public class FailedToSaveTaskException extends Exception {
    public FailedToSaveTaskException(String message, Throwable cause) {
        super(message, cause);
    }
}
