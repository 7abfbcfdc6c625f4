/*
 * Declares FormMarker, an interface with no members.
 */
package app.form.model;

public interface FormMarker { }
