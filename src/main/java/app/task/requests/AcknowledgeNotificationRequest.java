/*
 * Acknowledges one notification by its id through the notification service, and the constructor
 * keeps only the id from the NotificationInfo. perform builds an HTTP client for the current
 * account and registers which class the AcknowledgeNotificationResponse element maps to. It then
 * invokes the acknowledge action and checks that any returned body has the expected type. A
 * mismatch becomes InvalidResultException.
 */
package app.task.requests;

import app.dialog.BaseApplication;
import app.resources2.ServiceDiscovery;
import app.resources2.StringIds;
import app.auth.account.AccountCredentials;
import app.auth.account.CredentialsManager;
import app.discovery.SettingsStore;
import app.services.trust.ServiceClient;
import app.services.trust.ComplexRequest;
import app.services.trust.SoapMessage;
import app.sync.notification.AcknowledgeNotification;
import app.sync.notification.AcknowledgeNotificationResponse;
import app.sync.notification.NotificationInfo;
import app.sync.notification.HttpServiceTransport;

import com.renvaro.business.RequestedServiceNotAvailableException;
import com.renvaro.exceptions.ServiceUnavailableException;
import com.renvaro.services.InvalidResultException;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.UUID;

public class AcknowledgeNotificationRequest
    extends CommsRequest
{
  //region Fields

  public UUID notificationId;

  //endregion

  //region Constructors

  public AcknowledgeNotificationRequest(NotificationInfo notificationInfo)
  {
    // Priority 60 with the Request kind, against 40 for the message acknowledgement.
    super(BaseApplication.appContext.getString(StringIds.business_acknowledging_notification), RequestType.Request, 60);
    notificationId = notificationInfo.id;
  }

  //endregion

  //region CommsRequest Members

  @Override
  public void perform()
    throws RequestedServiceNotAvailableException, ServiceUnavailableException, InvalidResultException, MalformedURLException
  {
    URL serviceURL = new URL(ServiceDiscovery.Instance.lookupService("Notification"));

    AccountCredentials credentials = CredentialsManager.instance.credentials;
    ServiceClient notificationService = new HttpServiceTransport(serviceURL, SettingsStore.FeatureFlags.isKeepAliveHttps(), credentials.account.name, credentials.getAuthToken());

    AcknowledgeNotification request = new AcknowledgeNotification();
    request.notificationId = notificationId;
    SoapMessage message = notificationService.buildRequest(request, true);
    // Maps the response element name under its namespace to AcknowledgeNotificationResponse so the
    // reply can be read as that class; it is registered before invoke, which is the call that
    // fills bodyIn.
    message.addMapping("http://tempuri.org/", "AcknowledgeNotificationResponse", AcknowledgeNotificationResponse.class, null);
    try
    {
      notificationService.invoke(message, "http://tempuri.org/INotificationService/AcknowledgeNotification");
      // A reply with no body (null bodyIn) is accepted as success; only a body of the wrong type
      // is rejected.
      if (message.bodyIn != null)
      {
        // Checks that the result has the expected type
        ComplexRequest response = (ComplexRequest) message.bodyIn;
      }
      return;
    }
    catch (ClassCastException exception)
    {
      // A body that is not a ComplexRequest surfaces as InvalidResultException, so execute
      // propagates it and leaves completed false.
      throw new InvalidResultException(exception);
    }
  }

  //endregion
}
