/*
 * Dispatcher that unpacks a UserPropertyChangedEvent into name, old value and new value and calls
 * onChange on a UserPropertyChangeListener. UserProperties.put dispatches through it.
 */
package app.resources2;

import app.signature.Dispatcher;

public class UserPropertyChangeAdapter extends Dispatcher
{
    @Override
    public void dispatch(Object target, Object event)
    {
        UserPropertyChangeListener listener = (UserPropertyChangeListener)target;
        UserPropertyChangedEvent changedEvent = (UserPropertyChangedEvent)event;

        listener.onChange(changedEvent.name, changedEvent.oldValue, changedEvent.newValue);
    }
}
