/*
 * Acknowledges a batch of messages with the messaging service as a queued comms request. perform
 * resolves the service URL and builds a client from the current account's name and auth token. It
 * wraps the stored message ids in a GUID array and invokes the acknowledge action. A service fault
 * is recorded through fail rather than thrown.
 */
package app.task.requests;

import app.dialog.BaseApplication;
import app.resources2.ServiceDiscovery;
import app.resources2.StringIds;
import app.auth.account.AccountCredentials;
import app.auth.account.CredentialsManager;
import app.discovery.SettingsStore;
import app.services.trust.ServiceClient;
import app.services.trust.GuidArray;
import app.messaging2.MessagingClient;

import com.renvaro.business.RequestedServiceNotAvailableException;
import com.renvaro.exceptions.ServiceUnavailableException;
import com.renvaro.services.ServiceFaultException;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.List;
import java.util.UUID;

public class AcknowledgeMessagesRequest
    extends CommsRequest
{
  //region Fields

  public List<UUID> messageIds;

  //endregion

  //region Constructors

  public AcknowledgeMessagesRequest(List<UUID> messageIds)
  {
    // Priority 40 and the Request kind go to CommsRequest; the description is a localized string
    // read from the app context.
    super(BaseApplication.appContext.getString(StringIds.business_acknowledge_messages), RequestType.Request, 40);
    this.messageIds = messageIds;
  }

  //endregion

  //region CommsRequest Members

  @Override
  public void perform()
    throws RequestedServiceNotAvailableException, ServiceUnavailableException, MalformedURLException
  {
    URL serviceURL = new URL(ServiceDiscovery.Instance.lookupService("Messaging"));

    AccountCredentials credentials = CredentialsManager.instance.credentials;
    String accountName = credentials.account.name;
    ServiceClient messagingService = new MessagingClient(serviceURL, SettingsStore.FeatureFlags.isKeepAliveHttps(), accountName, credentials.getAuthToken());
    try
    {
      app.messaging2.AcknowledgeMessagesRequest request = new app.messaging2.AcknowledgeMessagesRequest();
      // The namespace and element-name arguments decide how the ids are named in the serialized
      // request, so changing them changes what the service receives.
      request.messageIds = GuidArray.fromGuids("http://tempuri.org/", "messageIds",
          "http://schemas.microsoft.com/2003/10/Serialization/Arrays", "guid", messageIds);
      messagingService.invoke(messagingService.buildRequest(request, true), app.messaging2.AcknowledgeMessagesRequest.soapAction);
    }
    catch (ServiceFaultException d)
    {
      // The fault is stored and the request is marked completed. retryable is true only when
      // CommsScheduler.isAuthError classifies the fault code as an auth error.
      fail(d, CommsScheduler.isAuthError(d.fault.code));
    }
  }

  //endregion
}
