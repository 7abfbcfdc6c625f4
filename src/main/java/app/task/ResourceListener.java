/*
 * Callback for resource events delivered as an EventObject.
 */
package app.task;

import java.util.EventObject;

public interface ResourceListener {
    public void onResourceEvent(EventObject event);
}
