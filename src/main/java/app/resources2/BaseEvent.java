/*
 * Base event type whose source is the BaseEvent class object rather than any instance.
 */
package app.resources2;

import java.util.EventObject;

public class BaseEvent extends EventObject
{
    protected BaseEvent()
    {
        super(BaseEvent.class);
    }
}
