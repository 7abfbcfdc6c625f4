/*
 * Callback receiving a ChangeEvent whose value is a task UUID.
 */
package app.task;

import app.signature.ChangeEvent;

import java.util.UUID;

public interface TaskIdCallback {
    public void onTaskId(ChangeEvent<UUID> event);
}
