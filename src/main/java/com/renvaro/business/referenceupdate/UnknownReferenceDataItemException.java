/*
 * Checked exception with no message or cause; only its type carries meaning.
 */
package com.renvaro.business.referenceupdate;

public class UnknownReferenceDataItemException extends Exception {
}
