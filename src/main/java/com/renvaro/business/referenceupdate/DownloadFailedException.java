/*
 * Checked exception holding a message, a cause and a public retryable flag that callers can read.
 */
package com.renvaro.business.referenceupdate;

public class DownloadFailedException extends Exception {
	public boolean retryable;
	public DownloadFailedException(String message, Throwable e, boolean retryable) {
		super(message, e);
		this.retryable = retryable;
	}
}
