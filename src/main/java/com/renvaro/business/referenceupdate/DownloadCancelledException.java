/*
 * Checked exception with no message or cause; its type alone is the signal.
 */
package com.renvaro.business.referenceupdate;

public class DownloadCancelledException extends Exception {
}
