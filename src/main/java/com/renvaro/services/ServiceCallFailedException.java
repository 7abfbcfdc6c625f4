package com.renvaro.services;

/**
 * Unchecked. The call could not be sent or its reply could not be read; the I/O or parse failure
 * is chained as the cause, together with the request and response text of the call.
 */
public class ServiceCallFailedException extends RuntimeException {
    public final String request;
    public final String response;

    public ServiceCallFailedException(Throwable cause, String request, String response) {
        super(cause);
        this.request = request;
        this.response = response;
    }
}
