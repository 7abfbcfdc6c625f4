/*
 * Outcome of one queue run, filled in by the states. It holds new and updated tasks, a delete
 * count, errors, a failed flag, and a status that stays NotSet until updateStatus runs.
 */
package app.statemachine;

import app.task.Task;

import java.util.ArrayList;

public class TaskQueueResult
{
	public boolean failed;
	
	public TaskQueueStatus status;
	
	public ArrayList<Throwable> errors;
	
	public ArrayList<Task> newTasks;
	
	public ArrayList<Task> updatedTasks;
	
	public int deletedCount;
	
	public TaskQueueResult()
	{
		failed = false;
		newTasks = new ArrayList<Task>();
		updatedTasks = new ArrayList<Task>();
		errors = new ArrayList<Throwable>();
		deletedCount = 0;
		status = TaskQueueStatus.NotSet;
	}
}
