/*
 * Checked exception that carries only a message and no underlying cause.
 */
package com.renvaro.exceptions;

public class CouldNotCreateDirectoryStructureException extends Exception {
    public CouldNotCreateDirectoryStructureException(String message) {
        super(message);
    }

}
