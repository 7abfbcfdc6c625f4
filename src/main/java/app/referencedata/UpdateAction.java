/*
 * Three change kinds: adding, updating or deleting an entry.
 */
package app.referencedata;

public enum UpdateAction {
	Add,
	Update,
	Delete
}
