/*
 * Callback for resource change events delivered as plain EventObject.
 */
package app.task;

import java.util.EventObject;

public interface ResourceChangeListener {

    public void onResourceChanged(EventObject event);
}
