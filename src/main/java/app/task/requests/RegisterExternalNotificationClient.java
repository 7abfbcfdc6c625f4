/*
 * Registers a client identifier with the Notification service. perform builds an
 * HttpServiceTransport from the current credentials and the keep-alive flag, then wraps clientId
 * in a SOAP request body. It maps the response element to
 * RegisterExternalNotificationClientResponse, invokes the fixed SOAP action and checks the type of
 * the parsed reply. Nothing from the reply is stored.
 */
package app.task.requests;

import app.auth.account.AccountCredentials;
import app.auth.account.CredentialsManager;
import app.discovery.SettingsStore;
import app.resources2.ServiceDiscovery;
import app.resources2.StringIds;
import app.dialog.BaseApplication;
import app.services.trust.ComplexRequest;
import app.services.trust.ServiceClient;
import app.services.trust.SoapMessage;
import app.sync.notification.HttpServiceTransport;
import app.sync.notification.RegisterExternalNotificationClientResponse;
import com.renvaro.business.RequestedServiceNotAvailableException;
import com.renvaro.exceptions.ServiceUnavailableException;
import com.renvaro.services.InvalidResultException;

import java.net.MalformedURLException;
import java.net.URL;

public class RegisterExternalNotificationClient  extends CommsRequest {
	public RegisterExternalNotificationClient(String clientId) {
		super(BaseApplication.appContext.getString(StringIds.business_registering_external_notification_client), RequestType.Request, 60);
		
		this.clientId = clientId;
	}
	
	public String clientId;

	@Override
	public void perform() throws RequestedServiceNotAvailableException,
			ServiceUnavailableException, InvalidResultException,
			MalformedURLException {
		String serviceAddress = ServiceDiscovery.Instance.lookupService("Notification");
		
		URL serviceUrl = new URL(serviceAddress);
		
		AccountCredentials c = CredentialsManager.instance.credentials;
		String userName = c.account.name;
		boolean keepAliveHttps = SettingsStore.FeatureFlags.isKeepAliveHttps();

		ServiceClient client = new HttpServiceTransport(serviceUrl, keepAliveHttps, userName, c.getAuthToken());
		
		// Fully qualified because the SOAP body type shares this class's simple name.
		app.sync.notification.RegisterExternalNotificationClient request = new app.sync.notification.RegisterExternalNotificationClient();
		request.clientId = this.clientId;
		SoapMessage message = client.buildRequest(request, true);
		// The mapping has to be registered before invoke, so the reply element in the tempuri
		// namespace is parsed into the response class.
		message.addMapping("http://tempuri.org/", "RegisterExternalNotificationClientResponse",
				RegisterExternalNotificationClientResponse.class, null);
		
		try {
			client.invoke(message, "http://tempuri.org/INotificationService/RegisterExternalNotificationClient");
			
			// The cast checks that the response has the expected type
			if (message.bodyIn != null) {
				ComplexRequest result = (ComplexRequest) message.bodyIn;
			}
		} catch (ClassCastException e) {
			throw new InvalidResultException(e);
		}
	}
}
