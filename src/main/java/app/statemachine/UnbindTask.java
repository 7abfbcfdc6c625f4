package app.statemachine;

import app.task.TaskManager;

/**
 * Reloads the service's task manager from disk, then releases the binding so bind can be called
 * again.
 */
public class UnbindTask extends TaskQueueConnector.ServiceBindingTask
{
	public final TaskQueueConnector connector;
	
	public UnbindTask(TaskQueueConnector connector)
	{
		connector.super();
		this.connector = connector;
	}

	@Override
	public void run()
	{
		// Force the internal task queue to rebuild
		TaskStateMachine queue = connection.binder.service.queue;
		TaskManager engine = queue.context;
		engine.loadFromDisk();
		
		// Release the connection to the service
		connector.context.unbindService(connector.connection);
		connector.connection = null;
	}
}
