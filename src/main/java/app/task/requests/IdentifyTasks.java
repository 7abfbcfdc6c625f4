/*
 * Asks the Task Queue service which tasks belong on the device, reporting the IDs of tasks held
 * locally as scheduled. perform resolves the service and stops early without credentials.
 * Otherwise it gathers the taskId of each scheduled task from the TaskManager's current and
 * completed lists. It then calls getTasksOnDeviceAlt for user-requested runs or getTasksOnDevice
 * otherwise, both in JSON format, and leaves the returned TaskUpdateInfo list in tasks.
 */
package app.task.requests;

import app.auth.account.AccountCredentials;
import app.auth.account.CredentialsManager;
import app.discovery.SettingsStore;
import app.logging.FileLogger;
import app.resources2.ServiceDiscovery;
import app.resources2.StringIds;
import app.dialog.BaseApplication;
import app.services.logging.LogSeverity;
import app.task.Task;
import app.task.TaskManager;
import app.taskqueue.soap.FormatType;
import app.taskqueue.soap.TaskQueueService;
import app.taskqueue.soap.TaskUpdateInfo;
import com.renvaro.business.RequestedServiceNotAvailableException;
import com.renvaro.exceptions.ServiceUnavailableException;
import com.renvaro.services.InvalidResultException;
import com.renvaro.services.ServiceFaultException;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

public class IdentifyTasks extends CommsRequest {
		
	public IdentifyTasks(TaskManager taskState, boolean userRequested) {
		super(BaseApplication.appContext.getString(StringIds.business_identifying_tasks), RequestType.Request, 80);
		this.taskState = taskState;
		this.userRequested = userRequested;
	}

	/**
	 * Only read here, to collect held task IDs.
	 */
	public TaskManager taskState;
	public boolean userRequested;
		
	/**
	 * Stays null when credentials are missing or the service faults.
	 */
	public List<TaskUpdateInfo> tasks;
	
	@Override
	public void perform() throws RequestedServiceNotAvailableException,
			ServiceUnavailableException, InvalidResultException,
			MalformedURLException {
		String taskQueueServiceAddress = ServiceDiscovery.Instance.lookupService("Task Queue");
		
		URL serviceUrl = new URL(taskQueueServiceAddress);
		AccountCredentials c = CredentialsManager.instance.credentials;
		// Without credentials it returns before any service call and without setting error or
		// completed. The lookup and URL parse above have already run by then.
		if (c == null)
			return;
		String userName = c.account.name;
		boolean keepAliveHttps = SettingsStore.FeatureFlags.isKeepAliveHttps();
		
		TaskQueueService taskQueueService = new TaskQueueService(serviceUrl, keepAliveHttps, userName, c.getAuthToken());
		
        try {
        	ArrayList<UUID> taskIds = new ArrayList<UUID>();
        	ArrayList<Task> allTasks = new ArrayList<Task>();
        	// Both lists are merged so a held task is reported whichever list holds it. A task
        	// present in both would have its ID added twice.
        	allTasks.addAll(taskState.getTasks());
        	allTasks.addAll(taskState.completedTasks);
			for (Task task : allTasks)
				if (task.isScheduled) {
					FileLogger.log(null, LogSeverity.Information, "IdentifyTasksCommsRequest: adding held task " + task.taskId, null);
					taskIds.add(task.taskId);
				}
			
			// The flag only chooses which service operation to call; the arguments are the same.
			if (userRequested) {
				FileLogger.log(null, LogSeverity.Information, "IdentifyTasksCommsRequest: is user requested", null);
				tasks = taskQueueService.getTasksOnDeviceAlt(taskIds, userName, FormatType.Json);	
			} else {
				FileLogger.log(null, LogSeverity.Information, "IdentifyTasksCommsRequest: is not user requested", null);
				tasks = taskQueueService.getTasksOnDevice(taskIds, userName, FormatType.Json);
			}
        } catch (ServiceFaultException e) {
			// Service faults are final here and never retried.
			retryable = false;
			error = e;
			completed = true;
		}
	}




}
