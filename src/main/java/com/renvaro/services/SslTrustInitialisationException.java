package com.renvaro.services;

/**
 * Checked. The SSL trust manager could not be set up.
 */
public class SslTrustInitialisationException extends Exception {
    public SslTrustInitialisationException(String message) {
        super(message);
    }

    public SslTrustInitialisationException(String message, Throwable cause) {
        super(message, cause);
    }
}
