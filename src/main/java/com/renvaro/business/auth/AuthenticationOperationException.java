/*
 * Turns any failure during an authentication operation into one exception holding a message, the
 * original exception class and a coarse failure reason. The type of the wrapped exception chooses
 * the reason, and describe turns that reason into a localised string through the application
 * context. wrap builds a new instance that keeps only the reason of an earlier
 * AuthenticationOperationException, plus the new message.
 */
package com.renvaro.business.auth;

import app.core.business.R;
import app.dialog.BaseApplication;

import com.renvaro.exceptions.ServiceUnavailableException;
import com.renvaro.services.FaultException;
import com.renvaro.services.SecurityTokenExpiredException;
import com.renvaro.services.ServiceCallFailedException;
import com.renvaro.services.ServiceFaultException;

import java.io.IOException;
import java.net.SocketTimeoutException;

public class AuthenticationOperationException extends Exception {

	public enum AuthenticationFailureReason {
		CredentialsRejected, NetworkFailure, Unknown;
		
		/**
		 * Reads the text through BaseApplication.appContext, so that context must already be set
		 * when this is called.
		 */
		public String describe() {
			int id;
			switch (this) {
				case CredentialsRejected:
					id = R.string.auth_failure_reason_rejected;
				break;
				case NetworkFailure:
					id = R.string.auth_failure_reason_comms;
				break;
				case Unknown:
				default:
					id = R.string.auth_failure_reason_unknown;
				break;
			}

			return BaseApplication.appContext.getString(id);
		}
	}

	/**
	 * getMessage reads this field, because the no-argument super constructor leaves Throwable's
	 * own detail message null.
	 */
	public String	message;
	
	public Class<?> exceptionType;
	
	public AuthenticationFailureReason failureReason;

	public AuthenticationOperationException(Exception exception, String message) {
		super();
		if(message == null)
			this.message = exception == null ? null : exception.getMessage();
		else
			this.message = message;
		
		// The type is copied from a wrapped AuthenticationOperationException, so wrapping again
		// keeps the innermost class. A null exception leaves the type null.
		exceptionType = exception instanceof AuthenticationOperationException
			? ((AuthenticationOperationException)exception).exceptionType
			: exception == null ? null : exception.getClass();

		// The checks run in order and the first match wins, and a null exception matches none, so
		// it gets Unknown. Example: a ServiceFaultException with fault code 54004 becomes
		// CredentialsRejected, and any other code becomes NetworkFailure.
		if (exception instanceof AuthenticationOperationException)
			failureReason = ((AuthenticationOperationException) exception).failureReason;
		else if (exception instanceof ServiceUnavailableException)
			failureReason = AuthenticationFailureReason.NetworkFailure;
		else if (exception instanceof SocketTimeoutException)
			failureReason = AuthenticationFailureReason.NetworkFailure;
		else if (exception instanceof ServiceFaultException) {
			failureReason = ((ServiceFaultException) exception).fault.code == 54004
				? AuthenticationFailureReason.CredentialsRejected
				: AuthenticationFailureReason.NetworkFailure;
		} else if (exception instanceof ServiceCallFailedException)
			failureReason = AuthenticationFailureReason.NetworkFailure;
		else if (exception instanceof FaultException)
			failureReason = AuthenticationFailureReason.NetworkFailure;
		else if (exception instanceof SecurityTokenExpiredException)
			failureReason = AuthenticationFailureReason.CredentialsRejected;
		else if(exception instanceof IOException)
			failureReason = AuthenticationFailureReason.NetworkFailure;
		else
			failureReason = AuthenticationFailureReason.Unknown;
	}

	public static AuthenticationOperationException wrap(String message, Exception exception) {
		// Unlike the constructor, only an AuthenticationOperationException passes on its reason.
		// Anything else, even a SocketTimeoutException, gives Unknown, and exceptionType stays
		// null.
		AuthenticationOperationException authException = !(exception instanceof AuthenticationOperationException) ? null : (AuthenticationOperationException) exception;
		AuthenticationFailureReason reason = authException == null ? AuthenticationFailureReason.Unknown : authException.failureReason;
		AuthenticationOperationException result = new AuthenticationOperationException(reason);
		result.message = message;
		return result;
	}

	public AuthenticationOperationException(AuthenticationFailureReason reason) {
		super();
		this.failureReason = reason;
	}

	@Override
	public String getMessage() {
		return message != null ? message : super.getMessage();
	}
}
