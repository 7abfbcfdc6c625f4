package com.renvaro.services.identity;

import com.renvaro.services.ServiceFaultException;

/**
 * Checked. An authentication fault that must not be retried; the service fault is the cause.
 */
public class NonRetryableAuthException extends Exception {
    public NonRetryableAuthException(ServiceFaultException cause) {
        super(cause.getMessage(), cause);
    }
}
