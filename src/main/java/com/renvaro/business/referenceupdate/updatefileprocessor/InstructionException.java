package com.renvaro.business.referenceupdate.updatefileprocessor;

/**
 * A reference data instruction that could not be read or carried out.
 */
public class InstructionException extends Exception {
	public InstructionException() {
		super();
	}

	public InstructionException(String message) {
		super(message);
	}

	public InstructionException(Throwable cause) {
		super(cause);
	}
}
