package app.statemachine;

import android.os.Binder;

/**
 * A binder that gives access to the task queue service
 */
public class TaskQueueBinder extends Binder
{
	/**
	 * Gives bound clients direct access to the service and its queue.
	 */
	public final TaskQueueService service;

	public TaskQueueBinder(TaskQueueService service)
	{
		this.service = service;
	}
}
