/*
 * InstructionException subtype whose constructor only passes its message to the parent.
 */
package com.renvaro.business.referenceupdate.updatefileprocessor;

public class CouldNotAccessInstructionFileException extends InstructionException {
	public CouldNotAccessInstructionFileException(String message) {
		super(message);
	}
}
