package com.renvaro.exceptions;

/**
 * Unchecked: thrown when text is not in the format expected of it.
 */
public class FormatException extends RuntimeException {
    public FormatException() {
        super();
    }

    public FormatException(String message) {
        super(message);
    }
}
