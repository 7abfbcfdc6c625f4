/*
 * Uploads a log attachment's bytes, tagged with its file path, to the logging service under a log
 * entry id. Fault code 52000 removes the local file without recording a failure, so the request
 * completes successfully. Any other fault, including one with no fault info, is a non-retryable
 * failure.
 */
package app.task.requests;

import app.dialog.BaseApplication;
import app.resources2.ServiceDiscovery;
import app.resources2.StringIds;
import app.auth.account.AccountCredentials;
import app.auth.account.CredentialsManager;
import app.discovery.SettingsStore;
import app.services.trust.FaultInfo;
import app.services.logging.LoggingServiceClient;

import com.renvaro.business.RequestedServiceNotAvailableException;
import com.renvaro.exceptions.ServiceUnavailableException;
import com.renvaro.services.InvalidResultException;
import com.renvaro.services.ServiceFaultException;

import java.io.File;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.UUID;

public class UploadLogAttachmentRequest
    extends CommsRequest
{
  //region Fields

  public String logId;
  public String filePath;
  public byte[] content;

  //endregion

  //region Constructors

  public UploadLogAttachmentRequest(String logId, String filePath, byte[] content)
  {
    super(BaseApplication.appContext.getString(StringIds.uploading_log_attachment), RequestType.Upload, 50);
    this.logId = logId;
    this.filePath = filePath;
    this.content = content;
  }

  //endregion

  //region CommsRequest Members

  @Override public void perform()
    throws RequestedServiceNotAvailableException, ServiceUnavailableException, InvalidResultException, MalformedURLException
  {
    String loggingServiceUrl = ServiceDiscovery.Instance.lookupService("Logging");
    AccountCredentials credentials = CredentialsManager.instance.credentials;
    LoggingServiceClient service = new LoggingServiceClient(new URL(loggingServiceUrl), SettingsStore.FeatureFlags.isKeepAliveHttps(), credentials.account.name, credentials.getAuthToken());

    try
    {
      // logId must be a valid UUID string. Otherwise UUID.fromString throws
      // IllegalArgumentException, which is not caught here.
      service.addLogEntryAttachment(UUID.fromString(logId), filePath, content);
    }
    catch (ServiceFaultException d)
    {
      FaultInfo fault = d.fault;
      // A null fault goes to the else branch and fails the request.
      if ((fault != null) && (fault.code == 52000))
      {
        // Fault 52000: delete the attachment file.
        File f = new File(filePath);
        // A file that is already gone is skipped, so the 52000 path succeeds either way.
        if (f.exists())
        {
          f.delete();
        }
      }
      else
      {
        fail(d, false);
      }
    }
  }

  //endregion
}
