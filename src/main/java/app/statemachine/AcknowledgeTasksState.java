/*
 * Last working state of a queue run: it sends a TaskDelivered event for each new or updated task
 * the run collected, then sets the final status and moves to FinishedState. Any throwable in
 * between sends the machine to FatalErrorState instead.
 */
package app.statemachine;

import app.logging.FileLogger;
import app.services.logging.LogSeverity;
import app.task.Task;
import app.task.TaskEventManager;
import app.taskqueue.soap.FormatType;

import org.joda.time.DateTime;

import java.io.Closeable;
import java.util.List;

public class AcknowledgeTasksState extends TaskQueueState implements Closeable
{  
	public WaitForNetworkState waitState;

	public boolean closed = false;
	
	@Override
	public boolean process(TaskQueueStateMachine queue)
	{
		FileLogger.log(null, LogSeverity.Trace, "TaskQueue AcknowledgeTasksState: Process", null);
		
		try
		{
			// takeAcknowledgedTasks merges newTasks and updatedTasks and skips an updated task
			// already in the list, so each task gets one event.
			List<Task> getNewTasks = queue.takeAcknowledgedTasks();
			for(Task task : getNewTasks)
			{
				/// Notify that the task was delivered
				TaskEventManager.Instance.sendEvent("TaskDelivered", task.getCurrentWorkingTask(), task.getCurrentWorkingTask().data.formTypeName.toString(), FormatType.Json, new DateTime());
			}
			
			queue.updateStatus();
			queue.setState(new FinishedState());
		}
		catch(Throwable e)
		{
			queue.setState(new FatalErrorState(e));
		}
		// True keeps the run loop going, so the state set above is processed next.
		return true;
	}
	
	/**
	 * Cancel any outstanding request and
	 * clean up any resources used.
	 */
	@Override
	public void close()
	{
		if(!closed)
		{
			if(waitState != null)
			{
				waitState.close();
				waitState = null;
			}
			closed = true;
		}
	}
}
