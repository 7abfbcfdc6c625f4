/*
 * Callback receiving a single ValidationStatus, as ValidationAdapter delivers it.
 */
package app.resources2;

public interface ValidationListener
{
    void onValidation(ValidationStatus status);
}
