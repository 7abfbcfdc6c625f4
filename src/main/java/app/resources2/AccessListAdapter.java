/*
 * Dispatcher that takes the list of Permission objects carried as a ChangeEvent's value and hands
 * it to an AccessListListener target.
 */
package app.resources2;

import app.identity.Permission;
import app.signature.ChangeEvent;
import app.signature.Dispatcher;

import java.util.List;

public class AccessListAdapter extends Dispatcher
{
    @Override
    public void dispatch(Object target, Object event)
    {
        // The cast throws ClassCastException when the target is not an AccessListListener.
        AccessListListener listener = (AccessListListener) target;

        @SuppressWarnings("unchecked")
        List<Permission> permissions =
                (List<Permission>)((ChangeEvent) event).value;

        listener.onPermissions(permissions);
    }
}
