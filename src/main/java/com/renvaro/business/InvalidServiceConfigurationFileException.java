package com.renvaro.business;

/**
 * Checked: thrown when the stored discovery service configuration cannot be parsed.
 */
public class InvalidServiceConfigurationFileException extends Exception {
	public InvalidServiceConfigurationFileException() {
		super();
	}

	public InvalidServiceConfigurationFileException(String message) {
		super(message);
	}
}
