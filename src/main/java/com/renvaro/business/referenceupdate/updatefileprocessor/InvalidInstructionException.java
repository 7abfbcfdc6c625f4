/*
 * InstructionException subtype; the constructor hands its message straight to the parent.
 */
package com.renvaro.business.referenceupdate.updatefileprocessor;

public class InvalidInstructionException extends InstructionException {
	public InvalidInstructionException(String message) {
		super(message);
	}
}
