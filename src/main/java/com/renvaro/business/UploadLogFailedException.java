/*
 * Checked exception carrying a message together with its cause.
 */
package com.renvaro.business;

public class UploadLogFailedException extends Exception {
	public UploadLogFailedException(String message, Throwable cause) {
		super(message, cause);
	}
}
