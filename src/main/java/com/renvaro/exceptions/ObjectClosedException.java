/*
 * Unchecked IllegalStateException subtype whose message is taken from the name argument.
 */
package com.renvaro.exceptions;

public class ObjectClosedException extends IllegalStateException {
    public ObjectClosedException(String context,String name) {
        super(name);
    }
}
