package com.renvaro.business.referenceupdate.updatefileprocessor;

/**
 * An instruction that failed without harm to the update, such as deleting a file that is
 * already gone; the update goes on with the other instructions.
 */
public class NonCriticalInstructionFailureException extends InstructionException {
	public NonCriticalInstructionFailureException() {
		super();
	}
}
