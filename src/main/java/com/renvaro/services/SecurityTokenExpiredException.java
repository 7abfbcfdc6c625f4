package com.renvaro.services;

/**
 * Unchecked. The service refused the call's security token as expired (fault code 54011).
 */
public class SecurityTokenExpiredException extends RuntimeException {
    public SecurityTokenExpiredException(String message) {
        super(message);
    }
}
