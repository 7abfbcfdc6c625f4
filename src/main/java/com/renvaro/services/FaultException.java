package com.renvaro.services;

import org.ksoap2.SoapFault;

/**
 * Unchecked. A SOAP fault whose detail carries no service fault; the fault is chained as the
 * cause, together with the request and response text of the call.
 */
public class FaultException extends RuntimeException {
    public final String request;
    public final String response;

    public FaultException(SoapFault fault, String request, String response) {
        super(fault.getMessage(), fault);
        this.request = request;
        this.response = response;
    }
}
