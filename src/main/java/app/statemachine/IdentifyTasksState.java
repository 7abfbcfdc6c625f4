/*
 * First state of a queue run: it asks the server which tasks changed and passes the machine's
 * dirty flag along. Found updates go to ProcessTaskUpdatesState and no updates go to
 * FinishedState. A failed request goes to a WaitForNetworkState that later returns to this same
 * state to retry. A cancelled request or any exception goes to FatalErrorState.
 */
package app.statemachine;

import app.logging.FileLogger;
import app.services.logging.LogSeverity;
import app.resources2.StringIds;
import app.dialog.BaseApplication;
import app.task.requests.CommsScheduler;
import app.task.requests.IdentifyTasks;
import app.taskqueue.soap.TaskUpdateInfo;

import com.renvaro.business.taskqueue.TaskUpdateCancelledException;

import java.io.Closeable;
import java.util.List;

public class IdentifyTasksState extends TaskQueueState implements Closeable
{
	public WaitForNetworkState waitState;
	
	@Override
	public boolean process(TaskQueueStateMachine queue)
	{
		FileLogger.log("TaskQueueIdentificationState", LogSeverity.Trace, "TaskQueueIdentificationState: Process", null);

		try
		{
			FileLogger.log("TaskQueueIdentificationState", LogSeverity.Trace, "TaskQueueIdentificationState: identifying tasks", null);

			IdentifyTasks request = new IdentifyTasks(queue.taskQueue, queue.isDirty);
			try
			{
				CommsScheduler.Instance.send(request);
				// Cancellation is turned into an exception, so the catch below ends the run in
				// FatalErrorState rather than retrying.
				if (request.cancelled)
				{
					FileLogger.log("TaskQueueIdentificationState", LogSeverity.Trace, "TaskQueueIdentificationState: request cancelled", null);
					throw new TaskUpdateCancelledException(BaseApplication.appContext.getString(StringIds.business_task_update_cancelled));
				}

				if (request.isSuccessful())
				{
					List<TaskUpdateInfo> tasks = request.tasks;
					// A null list and an empty list are both treated as no updates.
					if (tasks != null && tasks.size() > 0)
					{
						FileLogger.log("TaskQueueIdentificationState", LogSeverity.Trace, String.format("TaskQueueIdentificationState: Identified and downloaded %1$s task updates", tasks.size()), null);
						/// Add the identified task updates to the queue
						queue.setState(new ProcessTaskUpdatesState(tasks));
					}
					else
					{
						FileLogger.log("TaskQueueIdentificationState", LogSeverity.Trace, "TaskQueueIdentificationState: no task updates", null);

						queue.setState(new FinishedState());
					}
				}
				else
				{
					if(request.error == null)
					{
						FileLogger.log("TaskQueueIdentificationState", LogSeverity.Error, "TaskQueueIdentificationState: failed to get task updates (NO EXCEPTION SUPPLIED)", null);
					}
					else
					{
						FileLogger.log("TaskQueueIdentificationState", LogSeverity.Error, request.error, "TaskQueueIdentificationState: failed to get task updates", null);
					}
					// One WaitForNetworkState is kept and reused across failures, with only its
					// error replaced. It is built with this state as its next state, so the
					// identify request repeats once the network changes.
					if (waitState == null)
					{
						waitState = new WaitForNetworkState(request.error, this);
					}
					else
					{
						waitState.error = request.error;
					}
					queue.setState(waitState);
				}
			}
			finally
			{
				// The request is closed on every path, including the cancel and exception paths.
				request.close();
			}
		}
		catch (Exception e)
		{
			queue.setState(new FatalErrorState(e));
		}
		return true;
	}
	
	/**
	 * Cancel any outstanding request and
	 * clean up any resources used. 
	 */
	@Override
	public void close()
	{
		// Closing the waiting state also releases a thread blocked in its wait.
		if(waitState != null)
		{
			waitState.close();
			waitState = null;
		}
	}
}
