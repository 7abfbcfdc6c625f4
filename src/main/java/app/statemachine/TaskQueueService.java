/*
 * Android service that owns one TaskStateMachine and exposes it to bound clients through its
 * binder. It calls start on the queue when credentials validate while an active web service and a
 * stored account exist, and turns each run's result into user notifications. When forms finish
 * loading it refreshes every task's stored name and, if any name changed, re-sends the last result
 * to completion listeners. Listeners are added in the constructor and onCreate and removed again
 * in onDestroy.
 */
package app.statemachine;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import app.auth.account.CredentialsManager;
import app.discovery.DiscoveryServices;
import app.dialog.BaseApplication;
import app.logging.FileLogger;
import app.notifications.TaskQueueErrorNotification;
import app.notifications.TaskQueueStartedNotification;
import app.notifications.TaskQueueWarningNotification;
import app.resources2.FormCache;
import app.resources2.FormInfo;
import app.resources2.FormListListener;
import app.resources2.StringIds;
import app.resources2.ValidationListener;
import app.resources2.ValidationStatus;
import app.services.logging.LogSeverity;
import app.signature.ChangeEvent;
import app.task.Task;
import app.task.TaskManager;

import app.util.AppFiles;

import java.util.ArrayList;
import java.util.List;

public class TaskQueueService extends Service implements TaskQueueListener, ValidationListener, FormListListener
{
	public final TaskQueueBinder binder;
	public final TaskStateMachine queue;
	
	public TaskQueueService()
	{
		FileLogger.log(null, LogSeverity.Information, "*** Creating Task Queue Service ***", null);
		
		// Construct the service data to support binding
		binder = new TaskQueueBinder(this);
		
		// Construct the task engine
		queue = new TaskStateMachine();
		// Registered here so that results of runs on this queue reach onQueueResult; onDestroy
		// removes it.
		queue.completedListeners.listeners.add(this);
	}
	
	@Override
	public void onQueueResult(ChangeEvent<TaskQueueResult> e)
	{
		TaskQueueResult result = e.value;
		
		// If there were new tasks, notify the user
		if (result.newTasks.size() > 0)
		{
			TaskQueueStartedNotification notification = new TaskQueueStartedNotification(this);
			AppFiles.showNotification(65282, notification);
		}
		
		// If there were errors, display the error
		switch(result.status)
		{

		// Only PartialSuccess and Failed raise a notification; Succeeded and NotSet pass through
		// the switch silently.
		case PartialSuccess:
			// A single error shows its own message; any other count, for example two, shows the
			// generic multiple-errors string.
			String errorMessage = result.errors.size() == 1 ? result.errors.get(0).getMessage() : getString(StringIds.business_multiple_errors_occurred);
			TaskQueueWarningNotification warnings = new TaskQueueWarningNotification(this, errorMessage);
			AppFiles.showNotification(65284, warnings);
			break;
		case Failed:
			errorMessage = result.errors.size() == 1 ? result.errors.get(0).getMessage() : getString(StringIds.business_multiple_errors_occurred);
			TaskQueueErrorNotification errors = new TaskQueueErrorNotification(this, errorMessage);
			AppFiles.showNotification(65283, errors);
			break;
		}
	}
	
	@Override
	public int onStartCommand(Intent intent, int flags, int startId)
	{
		// START_STICKY asks Android to recreate the service after it is killed, with a null
		// intent.
		return START_STICKY;
	}
	
	@Override
	public IBinder onBind(Intent intent)
	{
		FileLogger.log(null, LogSeverity.Information, "*** Binding to Task Queue Service ***", null);
		// Every client gets the same binder, and UnbindTask and ClearTasksAndUnbindTask reach this
		// service's queue through it.
		return binder;
	}
	
	@Override
	public void onCreate()
	{
		FileLogger.log(null, LogSeverity.Information, "*** Starting Task Queue Service ***", null);
		super.onCreate();
		
		/// Listen for validation
		CredentialsManager.instance.listeners.listeners.add(this);
		
		/// Listen for loaded forms
		FormCache.instance.dispatcher.listeners.add(this);
	}
	
	@Override
	public void onDestroy()
	{
		FileLogger.log(null, LogSeverity.Information, "*** Stopping Task Queue Service ***", null);
		
		queue.completedListeners.listeners.remove(this);
		// No longer listening for validation
		CredentialsManager.instance.listeners.listeners.remove(this);
		// No longer listening for loaded forms
		FormCache.instance.dispatcher.listeners.remove(this);
		super.onDestroy();
	}
	
	@Override
	public boolean onUnbind(Intent intent)
	{
		FileLogger.log(null, LogSeverity.Information, "*** Unbinding to Task Queue Service ***", null);
		return super.onUnbind(intent);
	}

	@Override
	public void onValidation(ValidationStatus status)
	{
		// Only a Valid status is acted on, and the run starts only when both checks below pass.
		if (status == ValidationStatus.Valid)
		{
			// A successful validation has occurred, check 
			// for the presence of web services. If none, bail out.
			if (DiscoveryServices.hasActiveService())
			{
				// Double check for the presence of a valid set of 
				// authentication credentials. If none, bail out.
				if (CredentialsManager.instance.hasStoredAccount())
				{
					queue.start(false);
				}
			}
		}
	}

	@Override
	public void onFormsCleared()
	{
		// Do nothing
	}

	@Override
	public void onFormsLoaded(List<FormInfo> forms)
	{
		TaskStateMachine queue = this.queue;
		TaskManager taskManager = queue.context;
		
		// Active tasks and completed tasks are gathered into one list so both get renamed.
		ArrayList<Task> tasks = new ArrayList<Task>();
		tasks.addAll(taskManager.getTasks());
		tasks.addAll(taskManager.completedTasks);
		
		// Refresh the name of every task from its form
		boolean changed = false;
		for (Task task : tasks)
		{
			boolean renamed;
			try
			{
				String name;
				if (task.hasForm())
				{
					name = task.currentWorkingTask.getSummary();
					// An unscheduled task whose summary is null or empty gets the generic
					// unscheduled-task label instead.
					if (!task.isScheduled && AppFiles.isNullOrEmpty(name))
					{
						name = BaseApplication.appContext.getString(StringIds.business_unscheduled_task);
					}
				}
				else
				{
					name = BaseApplication.appContext.getString(StringIds.business_form_definition_not_found, task.formTypeId);
				}
				
				// The name is written to the task's encrypted store only when it differs, so
				// unchanged tasks cost no write.
				if (!name.equals(task.name))
				{
					task.name = name;
					task.writeEncrypted("name", name);
					renamed = true;
				}
				else
				{
					renamed = false;
				}
			}
			catch (Exception e)
			{
				// A failure on one task is printed and counted as not renamed, and the loop
				// continues with the rest.
				e.printStackTrace();
				renamed = false;
			}
			
			if (renamed)
			{
				changed = true;
			}
		}
		
		// Listeners get the previous run's lastResult again as a fresh event, but only when some
		// name changed and someone is listening.
		if (changed && queue.completedListeners.hasListeners())
		{
			queue.completedListeners.dispatch(new ChangeEvent(queue, queue.lastResult));
		}
	}
}
