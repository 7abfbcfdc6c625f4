package com.renvaro.services;

import app.services.trust.FaultInfo;

/**
 * Unchecked. A service fault read from a SOAP fault's detail; the message is the fault's message.
 */
public class ServiceFaultException extends RuntimeException {
    public final FaultInfo fault;
    public final String request;
    public final String response;

    public ServiceFaultException(FaultInfo fault, String request, String response) {
        super(fault.message);
        this.fault = fault;
        this.request = request;
        this.response = response;
    }

    public FaultInfo getFault() {
        return fault;
    }
}
