/*
 * Callback for task progress events delivered as an EventObject.
 */
package app.task;

import java.util.EventObject;

public interface TaskProgressListener {

    public void onTaskProgress(EventObject event);
}
