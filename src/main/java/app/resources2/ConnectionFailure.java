package app.resources2;

import app.clientvalidation.ClientValidationResult;
import app.identity.UserInfo;
import com.renvaro.services.identity.NonRetryableAuthException;

/**
 * Describes a failed connection attempt. Only the constructors taking a boolean or user info can
 * mark it retryable.
 */
public class ConnectionFailure {

	public boolean retryable;
	public String serviceName;
	public String serviceUrl;
	public String userName;
	public UserInfo settings;
	public ClientValidationResult authToken;
	public boolean hasError;
	public String message;
	public Throwable cause;

	public ConnectionFailure(boolean retryable) {
		this.retryable = retryable;
	}

	public ConnectionFailure(UserInfo settings, String serviceUrl, String serviceName) {
		this.retryable = true;
		this.settings = settings;
		this.serviceName = serviceName;
		this.serviceUrl = serviceUrl;
		this.userName = settings.displayName;
	}

	public ConnectionFailure(Throwable cause) {
		this.retryable = false;
		this.cause = cause;
	}

	public ConnectionFailure(ClientValidationResult authToken) {
		this.retryable = false;
		this.authToken = authToken;
	}

	public ConnectionFailure(String message) {
		this.retryable = false;
		this.hasError = true;
		this.message = message;
	}

	/**
	 * True only for a non-retryable failure with no authToken whose cause is a
	 * NonRetryableAuthException.
	 */
	public boolean isNonRetryableAuthFailure() {
		return !retryable && authToken == null &&
				cause instanceof NonRetryableAuthException;
	}
}
