/*
 * Event carrying one property change: the name, old value and new value. UserProperties.put builds
 * it with the changed UserProperties as the source.
 */
package app.resources2;

import java.util.EventObject;

public class UserPropertyChangedEvent extends EventObject
{
    public String name;
    public String oldValue;
    public String newValue;

    public UserPropertyChangedEvent(Object source, String name,
                                    String oldValue, String newValue)
    {
        super(source);

        this.name = name;
        this.oldValue = oldValue;
        this.newValue = newValue;
    }
}
