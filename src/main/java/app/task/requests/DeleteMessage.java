/*
 * Asks the Messaging service to mark one message as deleted. perform resolves the Messaging
 * address through ServiceDiscovery and builds a MessagingClient from the current account's name,
 * its auth token and the keep-alive feature flag. It then sends a MarkMessageAsDeletedRequest
 * under that request's SOAP action. Nothing from the reply is kept.
 */
package app.task.requests;

import app.auth.account.AccountCredentials;
import app.auth.account.CredentialsManager;
import app.discovery.SettingsStore;
import app.dialog.BaseApplication;
import app.messaging2.MarkMessageAsDeletedRequest;
import app.messaging2.MessagingClient;
import app.resources2.ServiceDiscovery;
import app.resources2.StringIds;
import app.services.trust.ServiceClient;
import com.renvaro.business.RequestedServiceNotAvailableException;
import com.renvaro.exceptions.ServiceUnavailableException;
import com.renvaro.services.ServiceFaultException;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.UUID;

public class DeleteMessage extends CommsRequest {
	public DeleteMessage(UUID messageId) {
		super(BaseApplication.appContext.getString(StringIds.business_marking_message_as_deleted), RequestType.Request, 40);
		
		this.messageId = messageId;
	}
	
	/**
	 * Message identifier, copied into the request body each time perform runs.
	 */
	public UUID messageId;

	@Override
	public void perform() throws RequestedServiceNotAvailableException,
			ServiceUnavailableException, MalformedURLException {
		String serviceAddress = ServiceDiscovery.Instance.lookupService("Messaging");
		
		URL serviceUrl = new URL(serviceAddress);

		AccountCredentials c = CredentialsManager.instance.credentials;
		String userName = c.account.name;
		boolean keepAliveHttps = SettingsStore.FeatureFlags.isKeepAliveHttps();
		
		ServiceClient client = new MessagingClient(serviceUrl, keepAliveHttps, userName, c.getAuthToken());
		try {
			MarkMessageAsDeletedRequest request = new MarkMessageAsDeletedRequest();
			request.id = this.messageId;
			client.invoke(client.buildRequest(request, true), MarkMessageAsDeletedRequest.soapAction);
		} catch (ServiceFaultException e) {
			// A service fault ends the request as completed with the fault kept in error. It is
			// retryable only when CommsScheduler.isAuthError accepts the fault code. The other
			// declared exceptions are not caught and reach the caller.
			retryable = CommsScheduler.isAuthError(e.fault.code);
			error = e;
			completed = true;
		}
	}
}
