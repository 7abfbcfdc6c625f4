/*
 * Fetches one task's data from the task queue service in JSON format and keeps it in task. Fault
 * code 58000 is only logged, so execute still marks the request completed and successful, with
 * task left null. Other faults are recorded through fail.
 */
package app.task.requests;

import app.dialog.BaseApplication;
import app.resources2.ServiceDiscovery;
import app.resources2.StringIds;
import app.auth.account.AccountCredentials;
import app.auth.account.CredentialsManager;
import app.discovery.SettingsStore;
import app.logging.FileLogger;
import app.services.logging.LogSeverity;
import app.taskqueue.soap.FormatType;
import app.taskqueue.soap.TaskData;
import app.taskqueue.soap.TaskQueueService;

import com.renvaro.business.RequestedServiceNotAvailableException;
import com.renvaro.exceptions.ServiceUnavailableException;
import com.renvaro.services.InvalidResultException;
import com.renvaro.services.ServiceFaultException;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.UUID;

public class DownloadTaskRequest
    extends CommsRequest
{
  //region Fields

  public UUID taskId;
  public TaskData task;

  //endregion

  //region Constructors

  public DownloadTaskRequest(UUID taskId)
  {
    // Priority 70, against 40 for the reference data downloads.
    super(BaseApplication.appContext.getString(StringIds.business_downloading_task), RequestType.Download, 70);
    this.taskId = taskId;
  }

  //endregion

  //region CommsRequest Members

  @Override
  public void perform()
    throws RequestedServiceNotAvailableException, ServiceUnavailableException, InvalidResultException, MalformedURLException
  {
    URL serviceURL = new URL(ServiceDiscovery.Instance.lookupService("Task Queue"));

    AccountCredentials credentials = CredentialsManager.instance.credentials;
    String accountName = credentials.account.name;
    TaskQueueService taskQueueService = new TaskQueueService(serviceURL, SettingsStore.FeatureFlags.isKeepAliveHttps(), accountName, credentials.getAuthToken());
    try
    {
      // Only taskData is kept from the result of getTask2.
      task = taskQueueService.getTask2(taskId, FormatType.Json).taskData;
    } catch (ServiceFaultException throwable)
    {
      int code = throwable.fault.code;
      // 58000 is not passed to fail, so callers must check task for null to tell this case apart
      // from a real download.
      if (code == 58000)
      {
        FileLogger.log(null, LogSeverity.Information, String.format("Unable to download unknown task %1$s", taskId), null);
      }
      else
      {
        // retryable is set from CommsScheduler.isAuthError for the fault code.
        fail(throwable, CommsScheduler.isAuthError(code));
      }
    }
  }

  //endregion
}
