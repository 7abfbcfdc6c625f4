/*
 * Starts the given binding task on a new thread when the binder reports Connected; it ignores
 * every other connection state.
 */
package app.statemachine;

import app.signature.ChangeEvent;
import app.signature.ServiceBinder;

public class ConnectedCallback implements ServiceBinder.ConnectionStateListener
{
	
	public final TaskQueueConnector.ServiceBindingTask task;
	
	public ConnectedCallback(TaskQueueConnector connector, TaskQueueConnector.ServiceBindingTask task)
	{
		this.task = task;
	}
	
	@Override
	public void onStateChanged(ChangeEvent<ServiceBinder.ConnectionState> e)
	{
		if (e.value == ServiceBinder.ConnectionState.Connected)
		{
			// Transfer execution to another thread
			new Thread(task).start();
		}
	}
}
