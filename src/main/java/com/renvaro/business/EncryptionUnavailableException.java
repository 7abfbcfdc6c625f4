/*
 * A GeneralSecurityException subtype carrying only a message, so handlers for security exceptions
 * also catch it.
 */
package com.renvaro.business;

import java.security.GeneralSecurityException;

public class EncryptionUnavailableException extends GeneralSecurityException {
	public EncryptionUnavailableException(String message) {
		super(message);
	}
}
