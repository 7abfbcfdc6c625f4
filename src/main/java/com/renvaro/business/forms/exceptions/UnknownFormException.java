/*
 * Checked exception built from a message alone or from a message and a cause.
 */
package com.renvaro.business.forms.exceptions;

public class UnknownFormException extends Exception {
	public UnknownFormException(String message) {
		super(message);
	}

	public UnknownFormException(String message, Throwable cause) {
		super(message, cause);
	}
}
