/*
 * Checked exception offering two constructors: message only, or message with an underlying cause.
 */
package com.renvaro.business.tasks.exceptions;

public class FailedToStoreNavigationHistoryException extends Exception {
    public FailedToStoreNavigationHistoryException(String message) {
        super(message);
    }

    /**
     * Keeps the lower-level failure reachable through getCause for logging or inspection.
     */
    public FailedToStoreNavigationHistoryException(String message, Throwable cause) {
        super(message, cause);
    }
}
