package app.statemachine;

import app.signature.ChangeEvent;

/**
 * Called with the machine's TaskQueueResult as the event value.
 */
public interface TaskQueueListener
{
	/**
	 * The queue has finished running and returned a result summary
	 * @param e The summary of the task queue's actions
	 */
	public void onQueueResult(ChangeEvent<TaskQueueResult> e);
	
}
