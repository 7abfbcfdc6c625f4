/*
 * Runs once the task queue service is bound. It deletes the files matching *.task from the
 * completed-task and in-progress folders, clears the in-memory completed list, reloads the task
 * manager, notifies progress listeners and then releases the binding.
 */
package app.statemachine;

import app.task.TaskManager;

import java.io.File;
import java.util.EventObject;

import app.signature.PatternFileFilter;

public class ClearTasksAndUnbindTask extends TaskQueueConnector.ServiceBindingTask
{
	public final TaskQueueConnector connector;
	
	public ClearTasksAndUnbindTask(TaskQueueConnector connector)
	{
		connector.super();
		this.connector = connector;
	}

	@Override
	public void run()
	{
		TaskStateMachine taskQueue = connection.binder.service.queue;
		TaskManager context = taskQueue.context;
		
		// Drop completed tasks from disk
		File completedTasksFolder = TaskManager.getTaskDirectory(null);
		File[] files = completedTasksFolder.listFiles(new PatternFileFilter("*.task"));
		
		for(File file : files)
		{
			file.delete();
		}
		context.completedTasks.clear();
		
		// Drop in progress tasks from disk
		File inProgressFolder = TaskManager.getInProgressDirectory();
		files = inProgressFolder.listFiles(new PatternFileFilter("*.task"));
		
		for(File file : files)
		{
			file.delete();
		}
		
		// Reloading after the deletes makes the in-memory task lists match the emptied folders.
		context.loadFromDisk();
		
		taskQueue.progressListeners.dispatch(new EventObject(taskQueue));

		/// Release the connection to the service
		connector.context.unbindService(connector.connection);
		// Clearing the field lets TaskQueueConnector.bind accept a new task, since bind throws
		// while a connection is set.
		connector.connection = null;
	}
}
