/*
 * Checks that PropertyChangedDispatcher.dispatch copes with a listener removing itself from the
 * public listeners list during its callback. The listener after it must still be told of that
 * event, and the removed one must not see later events.
 */
package app.signature;

import static org.junit.Assert.assertEquals;

import java.beans.PropertyChangeEvent;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

/**
 * Dispatch to every listener, with a listener that unsubscribes itself while being told (as
 * TaskManager does when a task completes).
 */
public class DispatcherTest
{
    @Test
    public void listenerMayRemoveItselfWhileEventIsDispatched()
    {
        final PropertyChangedDispatcher dispatcher = new PropertyChangedDispatcher();
        final List<String> calls = new ArrayList<>();
        // This is an anonymous class rather than a lambda because it removes itself through this,
        // which inside a lambda would be the test instance.
        PropertyListener once = new PropertyListener()
        {
            @Override
            public void onPropertyChanged(PropertyChangeEvent e)
            {
                calls.add("once:" + e.getPropertyName());
                dispatcher.listeners.remove(this);
            }
        };
        PropertyListener always = e -> calls.add("always:" + e.getPropertyName());
        dispatcher.listeners.add(once);
        dispatcher.listeners.add(always);

        dispatcher.dispatch(new PropertyChangeEvent(this, "Status", null, null));
        dispatcher.dispatch(new PropertyChangeEvent(this, "Count", null, null));

        // The order shows that once ran before always for Status and was gone by Count.
        assertEquals("[once:Status, always:Status, always:Count]", calls.toString());
        assertEquals(1, dispatcher.listeners.size());
    }
}
