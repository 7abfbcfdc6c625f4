package app.statemachine;

import app.logging.FileLogger;
import app.services.logging.LogSeverity;
import app.task.Task;
import app.task.TaskManager;

import java.io.Closeable;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Runs one queue pass from IdentifyTasksState until a state returns false or close() is called.
 */
public class TaskQueueStateMachine implements Closeable
{
	public TaskManager taskQueue;
	/**
	 * The state machine is closed
	 */
	public boolean closed = false;
	
	public TaskQueueState state = new IdentifyTasksState();
	
	public TaskQueueResult result;
	
	public boolean isDirty;
	
	public TaskQueueStateMachine(TaskManager queue)
	{
		this.taskQueue = queue;
		this.result = new TaskQueueResult();
	}
	
	/**
	 * Finish the state machine
	 */
	@Override
	public void close() throws IOException
	{
		if(!closed)
		{
			if(state != null)
			{
				// Only the current state is closed, which wakes a pending network wait.
				if(state instanceof Closeable)
				{
					((Closeable)state).close();
				}
			}
		}
		
		closed = true;
	}
	
	/**
	 * Runs the state machine until completion.
	 * @return The result of the queue
	 */
	public TaskQueueResult run()
	{
		/// Loop until the state machine has terminated
		try
		{
			// Closed is checked before each step. Exceptions escaping a state are turned into
			// FatalErrorState, so the caller always gets a result.
			while (!closed && state.process(this))
			{
				continue;
			}
		}
		catch (Throwable e)
		{
			/// Log the source of the error
			FileLogger.logError(e, String.format("Unhandled exception in state %1$s of TaskQueueStateMachine", state.getClass().getName()));
				
			/// Handle a state to wrap the error
			setState(new FatalErrorState(e));
			/// Execute the error handler state
			state.process(this);
		}

		/// Return the end result
		return result;
	}
	
	/**
	 * Returns a list of tasks that can now be acknowledged
	 * @return
	 */
	public List<Task> takeAcknowledgedTasks()
	{		
		// Debug logging of the tasks that were added to the queue
		for(Task task : result.newTasks)
		{
			FileLogger.log(null, LogSeverity.Information, new StringBuilder().append("Acknowledging new task ").append(task.taskId).toString(), null);
		}
		
		for(Task task : result.updatedTasks)
		{
			FileLogger.log(null, LogSeverity.Information, new StringBuilder().append("Acknowledging updated  task ").append(task.taskId).toString(), null);
		}
		
		// Combine the new and updated tasks
		List<Task> newTasks = result.newTasks;
		List<Task> updatedTasks = result.updatedTasks;
		
		// New tasks first, then updated ones not already present; contains uses Task.equals.
		ArrayList<Task> acknowledgedTasks = new ArrayList<Task>(newTasks);
		for(Task updatedTask : updatedTasks)
		{
			if(!acknowledgedTasks.contains(updatedTask))
			{
				acknowledgedTasks.add(updatedTask);
			}
		}
		return acknowledgedTasks;
	}

	/**
	 * failed takes priority over errors: any recorded error gives PartialSuccess, a fatal one
	 * gives Failed.
	 */
	public void updateStatus()
	{
		/// Nominal case
		if(!result.failed)
		{
			if(result.errors.size() == 0)
			{
				result.status = TaskQueueStatus.Succeeded;
			}
			else
			{
				result.status = TaskQueueStatus.PartialSuccess;
			}
		}
		else
		{
			result.status = TaskQueueStatus.Failed;
		}
	}
	
	public void setState(TaskQueueState state)
	{
		FileLogger.log(null, LogSeverity.Trace, new StringBuilder().append("TaskQueueStateMachine: setting state to ").append(state.getClass().getName()).toString(), null);
		
		// Takes effect on the next loop step in run().
		this.state = state;
	}
}
