/*
 * Checked exception that carries only a message and no cause.
 */
package com.renvaro.business.referenceupdate;

public class ArchivesNotSupportedException extends Exception {
	public ArchivesNotSupportedException(String message) {
		super(message);
	}
}
