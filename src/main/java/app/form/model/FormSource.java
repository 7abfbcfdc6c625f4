/*
 * Declares FormSource, an interface with no members, implemented by Form.
 */
package app.form.model;

public interface FormSource { }
