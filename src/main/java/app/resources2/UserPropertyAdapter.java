/*
 * Dispatcher that takes the UserProperties carried as a ChangeEvent's value and passes it to a
 * UserPropertiesListener target.
 */
package app.resources2;

import app.signature.ChangeEvent;
import app.signature.Dispatcher;

public class UserPropertyAdapter extends Dispatcher
{
    @Override
    public void dispatch(Object target, Object event)
    {
        UserPropertiesListener listener = (UserPropertiesListener) target;
        UserProperties userProperties = (UserProperties)((ChangeEvent) event).value;

        listener.onUserProperties(userProperties);
    }
}
