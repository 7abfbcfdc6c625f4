/*
 * Declares one callback that gets a cancelable change event for a task.
 */
package app.task;

import app.signature.CancelableChangeEvent;

public interface TaskFilter
{
    
    void decide(CancelableChangeEvent<Task> task);
}
