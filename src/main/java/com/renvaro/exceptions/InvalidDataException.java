package com.renvaro.exceptions;

/**
 * Checked: thrown when downloaded data fails its size or checksum checks or cannot be unpacked.
 */
public class InvalidDataException extends Exception {
    public InvalidDataException() {
        super();
    }

    public InvalidDataException(String message) {
        super(message);
    }
}
