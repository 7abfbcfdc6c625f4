/*
 * Dispatcher that casts each listener to TaskQueueListener and each value to a ChangeEvent, then
 * calls onQueueResult. A listener or value of another type throws ClassCastException.
 */
package app.statemachine;

import app.signature.ChangeEvent;
import app.signature.Dispatcher;

public class TaskQueueListenerAdapter extends Dispatcher
{
	
	public TaskQueueListenerAdapter()
	{
		super();
	}
	
	@Override
	public void dispatch(Object listener, Object value)
	{
		TaskQueueListener typedListener = (TaskQueueListener) listener;
		ChangeEvent<TaskQueueResult> typedEvent = (ChangeEvent<TaskQueueResult>) value;
		typedListener.onQueueResult(typedEvent);
	}
}
