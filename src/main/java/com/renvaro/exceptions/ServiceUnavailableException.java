/*
 * Checked exception pairing a message with the Throwable that made the service unreachable.
 */
package com.renvaro.exceptions;

public class ServiceUnavailableException extends Exception {
    public ServiceUnavailableException(String message, Throwable cause) {
        super(message, cause);
    }
}
