/*
 * Checked exception pairing a message with the underlying cause.
 */
package com.renvaro.business;

public class RequestedServiceNotAvailableException extends Exception {

	public RequestedServiceNotAvailableException(String string, Throwable e) {
		super(string, e);
	}

}
