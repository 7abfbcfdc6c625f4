/*
 * Callback receiving a ChangeEvent whose value is a TaskResource.
 */
package app.task;

import app.signature.ChangeEvent;

public interface ResourceCallback {

    public void onResource(ChangeEvent<TaskResource> event);
}
