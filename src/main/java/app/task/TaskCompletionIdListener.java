/*
 * Callback receiving a ChangeEvent whose value is a task's UUID.
 */
package app.task;

import app.signature.ChangeEvent;

import java.util.UUID;

public interface TaskCompletionIdListener {
    public void onTaskIdCompleted(ChangeEvent<UUID> event);
}
