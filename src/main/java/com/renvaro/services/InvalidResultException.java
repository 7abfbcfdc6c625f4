package com.renvaro.services;

/**
 * Checked. A service reply whose body is not of the expected type; the failed cast is chained as
 * the cause.
 */
public class InvalidResultException extends Exception {
    public InvalidResultException(ClassCastException cause) {
        super(cause);
    }
}
