package app.statemachine;

import android.content.Context;
import android.content.Intent;

import app.signature.ServiceBinder;

/**
 * Encapsulates calls to bind to the task queue service
 */
public class TaskQueueConnector
{
	public ServiceBinder<TaskQueueBinder> connection;
	public Context context;
	
	public TaskQueueConnector(Context context)
	{
		this.context = context;
	}
	
	/**
	 * Bind to the task queue service 
	 * @param task
	 * @throws IllegalStateException when a connection already exists
	 */
	public final void bind(ServiceBindingTask task)
	{
		// Only one binding at a time; the bound task must clear connection to allow another.
		if(connection == null)
		{
			ConnectedCallback callback = new ConnectedCallback(this, task);
			connection = new ServiceBinder<TaskQueueBinder>(callback);
			// Set before binding so the task can reach the service once connected.
			task.connection = connection;

			// Establish a connection to the task queue
			Intent serviceActivity = new Intent(context, TaskQueueService.class);
			// BIND_AUTO_CREATE starts the service if it is not running.
			context.bindService(serviceActivity, connection, Context.BIND_AUTO_CREATE | Context.BIND_ABOVE_CLIENT);
		}
		else
		{
			throw new IllegalStateException("Connection already exists");
		}
	}
	
	
	/**
	 * A task that takes place once a connection 
	 * to the service has been established
	 */
	public abstract class ServiceBindingTask implements Runnable
	{
		public ServiceBinder<TaskQueueBinder> connection;
	}
}
