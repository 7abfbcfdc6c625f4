package com.renvaro.business;

/**
 * Checked: thrown when a request cannot be made because the user is not authenticated.
 */
public class AuthenticationException extends Exception {
	public AuthenticationException() {
		super();
	}
}
