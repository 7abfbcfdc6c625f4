/*
 * InstructionException subtype that passes just a message up to its parent.
 */
package com.renvaro.business.referenceupdate.updatefileprocessor;

public class InstructionFailedException extends InstructionException {
	public InstructionFailedException(String message) {
		super(message);
	}
}
