/*
 * Holds the details of one failed connection attempt, with a constructor for each kind of failure.
 * Each constructor sets whether a retry makes sense and fills only the fields for its kind; every
 * other field stays null or false.
 */
package app.resources2;

import app.clientvalidation.ClientValidationResult;
import app.identity.UserInfo;
import com.renvaro.services.identity.NonRetryableAuthException;

public class ConnectionFailure {

	public boolean retryable;
	public String password;
	public String token;
	public String displayName;
	public UserInfo user;
	public ClientValidationResult validationResult;
	public boolean hasError;
	public String message;
	public Throwable cause;

	public ConnectionFailure(boolean retryable) {
		this.retryable = retryable;
	}

	/**
	 * Retryable failure that keeps the user and credentials for another attempt; user must be
	 * non-null because its displayName is read.
	 */
	public ConnectionFailure(UserInfo user, String token, String password) {
		this.retryable = true;
		this.user = user;
		this.password = password;
		this.token = token;
		this.displayName = user.displayName;
	}

	public ConnectionFailure(Throwable cause) {
		this.retryable = false;
		this.cause = cause;
	}

	public ConnectionFailure(ClientValidationResult validationResult) {
		this.retryable = false;
		this.validationResult = validationResult;
	}

	/**
	 * The only constructor that sets hasError, pairing it with a plain message.
	 */
	public ConnectionFailure(String message) {
		this.retryable = false;
		this.hasError = true;
		this.message = message;
	}

	/**
	 * True only for a non-retryable failure with no validationResult whose cause is a
	 * NonRetryableAuthException.
	 */
	public boolean isNonRetryableAuthFailure() {
		return !retryable && validationResult == null &&
				cause instanceof NonRetryableAuthException;
	}
}
