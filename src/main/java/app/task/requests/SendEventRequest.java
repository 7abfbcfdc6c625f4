/*
 * Uploads a task event's data to the task queue service in chunks. The constructor copies the
 * event's metadata from a TaskEventUploader into a TaskEventData. appendData loads one chunk and
 * its offset before each execution. perform sends that block under the event owner's credentials
 * when a token exists for them, and otherwise under the current account. The description is
 * rebuilt from the progress percentage, and fault code 58000 is ignored with a warning.
 */
package app.task.requests;

import app.dialog.BaseApplication;
import app.resources2.ServiceDiscovery;
import app.resources2.StringIds;
import app.auth.account.AccountCredentials;
import app.auth.account.CredentialsManager;
import app.discovery.SettingsStore;
import app.task.TaskEventUploader;
import app.signature.Uuids;
import app.logging.FileLogger;
import app.services.trust.ServiceClient;
import app.services.logging.LogSeverity;
import app.taskqueue.soap.SendTaskEventDataRequest;
import app.taskqueue.soap.TaskEventData;
import app.taskqueue.soap.TaskQueueService;

import com.renvaro.business.RequestedServiceNotAvailableException;
import com.renvaro.exceptions.ServiceUnavailableException;
import com.renvaro.services.ServiceFaultException;

import java.net.MalformedURLException;
import java.net.URL;

public class SendEventRequest
    extends CommsRequest
{
  //region Fields

  public int progress = 0;
  public TaskEventData eventData;

  //endregion

  //region Constructors

  public SendEventRequest(TaskEventUploader upload, String owner)
  {
    // The description passed up is empty because getDescription is overridden to report progress.
    super("", RequestType.Upload, 80);

    eventData = new TaskEventData();

    eventData.clientTaskId = upload.localTaskId;
    eventData.taskId = upload.taskId;
    eventData.eventId = upload.eventId;
    eventData.isCompletionEvent = upload.isCompletionEvent;
    eventData.isDataCompressed = upload.isDataCompressed;
    // An event counts as scheduled when its task id differs from Uuids.EMPTY; the flag also picks
    // the wording of the failure log.
    eventData.isTaskScheduled = !Uuids.EMPTY.equals(eventData.taskId);
    eventData.messageName = upload.messageName;
    eventData.sentAt = upload.sentAt;
    eventData.userName = owner;
    // dataTransportSize carries the uploader's total bytesToSend, not the size of a single chunk.
    eventData.dataTransportSize = upload.bytesToSend;
    eventData.format = upload.dataFormat;
  }

  //endregion

  //region External Methods

  public void appendData(byte[] source, int offset, int length)
  {
    // The chunk buffer is reused while successive chunks have the same length, and reallocated
    // when the length changes, as for a shorter last chunk.
    if ((eventData.data == null) || (eventData.data.length != length))
    {
      eventData.data = new byte[length];
    }

    // Progress marks where this chunk starts, not where it ends. With an 8192-byte source and
    // 4096-byte chunks, the second chunk gives 4096 * 100.0 / 8192 = 50, so the last chunk never
    // reports 100.
    double percentageComplete = offset * 100.0 / source.length;
    progress = (int) percentageComplete;
    // This throws if offset plus length runs past the end of source; the chunk always lands at the
    // start of the buffer.
    System.arraycopy(source, offset, eventData.data, 0, length);
    eventData.offset = offset;
  }

  //endregion

  @Override
  public void perform()
    throws RequestedServiceNotAvailableException, ServiceUnavailableException, MalformedURLException
  {
    URL serviceURL = new URL(ServiceDiscovery.Instance.lookupService("Task Queue"));
    AccountCredentials credentials = CredentialsManager.instance.credentials;

    ServiceClient taskQueueService;
    // eventData.userName must not be null here, because equals is called on it.
    if (eventData.userName.equals(credentials.account.name))
    {
      taskQueueService = new TaskQueueService(serviceURL, SettingsStore.FeatureFlags.isKeepAliveHttps(), credentials.account.name, credentials.getAuthToken());
    }
    else
    {
      String token = CredentialsManager.instance.fetchAuthToken(eventData.userName);
      if (token != null)
      {
        // Authorization exists for user
        taskQueueService = new TaskQueueService(serviceURL, SettingsStore.FeatureFlags.isKeepAliveHttps(), eventData.userName, token);
      }
      else
      {
        // When no stored token exists for the event's owner, the event is sent as the current
        // account rather than failing.
        FileLogger.log(null, LogSeverity.Information, "Event has no user, sending with the current user: " + credentials.account.name, null);
        taskQueueService = new TaskQueueService(serviceURL, SettingsStore.FeatureFlags.isKeepAliveHttps(), credentials.account.name, credentials.getAuthToken());
      }
    }

    try
    {
      SendTaskEventDataRequest request = new SendTaskEventDataRequest();
      request.dataBlock = eventData;
      taskQueueService.invoke(taskQueueService.buildRequest(request, true), "http://tempuri.org/ITaskQueueService/SendTaskEventData");
    }
    catch (ServiceFaultException d)
    {
      // Because 58000 is ignored, execute marks the request completed and successful, and the
      // chunk is not retried.
      if (d.fault.code == 58000)
      {
        FileLogger.log(null, LogSeverity.Warning, "Failed to send event for unknown task; error has been ignored", null);
      }
      else
      {
        FileLogger.logError(d, "Failed to send event " + (eventData.isTaskScheduled ? String.format("%1$s event (Id = %2$s) for scheduled task %3$s. Data offset/length: %4$d/%5$d", eventData.messageName, eventData.eventId, eventData.taskId
            , eventData.offset, eventData.data.length) : String.format("%1$s event (Id = %2$s) for unscheduled task %3$s. Data offset/length: %4$d/%5$d", eventData.messageName, eventData.eventId, eventData.taskId, eventData.offset, eventData.data.length)));
        fail(d, CommsScheduler.isAuthError(d.fault.code));
      }
    }
  }

  @Override
  public String getDescription()
  {
    return BaseApplication.appContext.getString(StringIds.business_sending_event, Integer.valueOf(progress));
  }

}
