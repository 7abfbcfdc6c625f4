/*
 * Callback for task events delivered as a plain EventObject.
 */
package app.task;

import java.util.EventObject;

public interface TaskEventListener {

    public void onTaskEvent(EventObject event);
}
