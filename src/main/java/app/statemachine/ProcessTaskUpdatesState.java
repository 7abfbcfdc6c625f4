/*
 * Applies the task updates found by IdentifyTasksState to the local TaskManager, records the
 * outcome in the machine's TaskQueueResult, then moves to AcknowledgeTasksState. Non-deleted
 * entries without data are downloaded first. A failed download hands control to a
 * WaitForNetworkState whose next state is this one, so the whole list is walked again after the
 * network changes. Deleted entries abandon the matching scheduled task, and any throwable ends the
 * run in FatalErrorState.
 */
package app.statemachine;

import app.dialog.BaseApplication;
import app.logging.FileLogger;
import app.services.logging.LogSeverity;
import app.task.Task;
import app.task.TaskManager;
import app.task.requests.CommsScheduler;
import app.task.requests.DownloadTaskRequest;
import app.resources2.StringIds;
import app.taskqueue.soap.TaskUpdateInfo;
import app.taskqueue.soap.TaskUpdateKind;

import com.renvaro.business.forms.exceptions.UnknownFormException;
import com.renvaro.business.taskqueue.TaskCreationFailedException;
import com.renvaro.business.taskqueue.TaskUpdateCancelledException;
import com.renvaro.business.tasks.exceptions.FailedToLoadTaskException;
import com.renvaro.business.tasks.exceptions.FailedToSaveTaskException;

import java.io.Closeable;
import java.io.IOException;
import java.util.List;

import org.json.JSONException;
import org.xmlpull.v1.XmlPullParserException;

public class ProcessTaskUpdatesState extends TaskQueueState implements Closeable
{
	public WaitForNetworkState waitState;
	public List<TaskUpdateInfo> taskUpdates;
	
	public ProcessTaskUpdatesState(List<TaskUpdateInfo> taskUpdates)
	{
		this.taskUpdates = taskUpdates;
	}
	
	@Override
	public boolean process(TaskQueueStateMachine queue)
	{
		try
		{
			// On a retry, entries downloaded before the failure already hold taskData and are
			// applied from it without a second download. createTask skips ids that already exist,
			// and takeAcknowledgedTasks drops repeated updated tasks.
			for (TaskUpdateInfo taskUpdate : taskUpdates)
			{
				FileLogger.log(null, LogSeverity.Information, String.format("Task update received for %1$s", taskUpdate.id), null);
				if(taskUpdate.status != TaskUpdateKind.Deleted)
				{
					if(taskUpdate.taskData == null)
					{
						downloadAndApply(queue, taskUpdate);
						// A failed download leaves the queue waiting for the network; the rest waits too.
						if (queue.state == waitState)
						{
							return true;
						}
					}
					else
					{
						applyUpdate(taskUpdate, queue);
					}
				}
				else
				{
					// A delete only takes effect on a task that exists locally and is scheduled,
					// and only then is it counted in deletedCount.
					Task existingTask = queue.taskQueue.findTask(taskUpdate.id);
					if(existingTask != null)
					{
						if(existingTask.isScheduled)
						{
							existingTask.abandon();
							queue.result.deletedCount += 1; 
						}
					}
				}
			}
			
			/// Always acknowledge successfully downloaded tasks
			queue.setState(new AcknowledgeTasksState());
		}
		catch (Throwable e)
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
		if(waitState != null)
		{
			waitState.close();
			waitState = null;
		}
	}

	/**
	 * Download the most recent data for the named task
	 * @param queue
	 * @param taskUpdate
	 * @throws TaskUpdateCancelledException
	 */
	public final void downloadAndApply(TaskQueueStateMachine queue, TaskUpdateInfo taskUpdate) throws TaskUpdateCancelledException, JSONException, FailedToSaveTaskException
	{
		DownloadTaskRequest request = new DownloadTaskRequest(taskUpdate.id);
		try
		{
			CommsScheduler.Instance.send(request);
			if (request.cancelled)
			{
				FileLogger.log(null, LogSeverity.Trace, "TaskQueueDownloadingState: request cancelled", null);
				throw new TaskUpdateCancelledException(BaseApplication.appContext.getString(StringIds.business_task_update_cancelled));
			}

			if (request.isSuccessful())
			{
				if (request.task != null)
				{
					// Storing the data on the update means a later pass over the list, after a
					// network wait, applies it without another download.
					taskUpdate.taskData = request.task;
					applyUpdate(taskUpdate, queue);
					FileLogger.log(null, LogSeverity.Trace, String.format("TaskQueueDownloadingState: downloaded data for task %1$s", taskUpdate.id.toString()), null);
				}
				else
				{
					// A successful response without data applies nothing and leaves the state
					// unchanged, so process moves on to the next update.
					FileLogger.log(null, LogSeverity.Trace, String.format("TaskQueueDownloadingState: no task data is available for task Id %1$s", taskUpdate.id.toString()), null);
				}
			}
			else
			{
				FileLogger.log(null, LogSeverity.Error, request.error, String.format("TaskQueueDownloadingState: failed to get data for task %1$s", taskUpdate.id.toString()), null);

				// Reuses one WaitForNetworkState in the same way as IdentifyTasksState, with this
				// state as its next state. process spots the switch by comparing queue.state with
				// waitState.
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
			request.close();
		}
	}
	
	public final void applyUpdate(TaskUpdateInfo taskUpdate, TaskQueueStateMachine queue) throws JSONException, FailedToSaveTaskException
	{
		Task task;
		// Kinds other than New and Updated fall through with no effect.
		if(taskUpdate.status == TaskUpdateKind.New)
		{
			task = null;
			try
			{
				task = createTask(taskUpdate, queue.taskQueue);
			}
			catch(TaskCreationFailedException e)
			{
				// A failed creation is logged and kept as a non-fatal error, so the run goes on
				// and can end as PartialSuccess.
				FileLogger.logError(e, "TaskQueueStateMachine: non-fatal error occurred");
				queue.result.errors.add(e);
			}

			// createTask returns null for an id already present, so a duplicate is neither added
			// nor counted as new.
			if (task != null)
			{
				queue.result.newTasks.add(task);
			}
		}
		else if(taskUpdate.status == TaskUpdateKind.Updated)
		{
			// An Updated entry for a task not found locally is ignored.
			task = queue.taskQueue.findTask(taskUpdate.id);
			if (task != null)
			{
				try
                {
					// A task that has been started keeps its local data, yet it is still added to
					// updatedTasks below and so is acknowledged.
					if (!task.isStarted())
					{
						String json = taskUpdate.taskData.getContent();
						task.currentWorkingTask.loadTask(json);
						task.currentWorkingTask.applyJson(task.currentWorkingTask.toJson());
						task.name = task.hasForm() ? task.currentWorkingTask.getSummary() : BaseApplication.appContext.getString(StringIds.business_form_definition_not_found, task.formTypeId);
						task.createdAt = task.currentWorkingTask.data.createdAt;
					}

                }
                catch (IOException e)
                {
                    // Each checked failure from loading is rethrown as FailedToSaveTaskException.
                    // process catches it as a throwable and moves to FatalErrorState.
                    throw new FailedToSaveTaskException(e.getMessage(),e);
                }
                catch (UnknownFormException e)
                {
                    throw new FailedToSaveTaskException(e.getMessage(),e);
                }
                catch (XmlPullParserException e)
                {
                    throw new FailedToSaveTaskException(e.getMessage(),e);
                }
                catch (FailedToLoadTaskException e)
                {
                    throw new FailedToSaveTaskException(e.getMessage(),e);
                }

				queue.result.updatedTasks.add(task);
			}
		}
	}
	
	/**
	 * Create a new task and add it to the relevant
	 * task queue
	 * @param item
	 * @param queue
	 * @throws TaskCreationFailedException
	 */
	public static Task createTask(TaskUpdateInfo item, TaskManager queue) throws TaskCreationFailedException
	{
		try
		{
			Task createdTask = null;
			List<Task> tasks = queue.getTasks();

			Task task = new Task(item);

			// The duplicate check compares taskId with the update id across every task the manager
			// returns; a match leaves createdTask null.
			boolean taskAlreadyExists = false;
			for(Task existingTask : tasks)
			{
				if(existingTask.taskId.equals(item.id))
				{
					taskAlreadyExists = true;
					break;
				}
				
			}
			if(!taskAlreadyExists)
			{
				queue.addTask(task);
				createdTask = task;
			}
			
			return createdTask;
		}
		catch(Exception e)
		{
			// Any failure, including one from the Task constructor or from addTask, is wrapped
			// with the task id and form type id.
			throw new TaskCreationFailedException(String.format("An error occurred trying to create task Id %1$s of type %2$s: %3$s", item.id.toString(), item.formTypeId, e.getMessage()), e);
		}
	}
}
