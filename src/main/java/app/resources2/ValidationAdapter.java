/*
 * Dispatcher that reads a ValidationStatus from a ChangeEvent's value and passes it to a
 * ValidationListener target.
 */
package app.resources2;

import app.signature.ChangeEvent;
import app.signature.Dispatcher;

public class ValidationAdapter extends Dispatcher
{
    @Override
    public void dispatch(Object target, Object event)
    {
        ValidationListener listener = (ValidationListener) target;
        ValidationStatus status = (ValidationStatus)((ChangeEvent) event).value;

        listener.onValidation(status);
    }
}
