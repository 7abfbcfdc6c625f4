/*
 * Downloads full messages by their identifiers from the Messaging service. perform resolves the
 * Messaging address and builds a MessagingClient from the current account's name, its token and
 * the keep-alive flag. It then stores the list returned by fetchMessages in messages.
 */
package app.task.requests;

import app.auth.account.AccountCredentials;
import app.auth.account.CredentialsManager;
import app.discovery.SettingsStore;
import app.dialog.BaseApplication;
import app.messaging2.MessagingClient;
import app.messaging2.UserMessage;
import app.resources2.ServiceDiscovery;
import app.resources2.StringIds;
import com.renvaro.business.RequestedServiceNotAvailableException;
import com.renvaro.exceptions.ServiceUnavailableException;
import com.renvaro.services.InvalidResultException;
import com.renvaro.services.ServiceFaultException;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.List;
import java.util.UUID;

public class GetMessages extends CommsRequest {
	public GetMessages(List<UUID> messageIds) {
		super(BaseApplication.appContext.getString(StringIds.business_get_messages), RequestType.Download, 70);
		
		this.messageIds = messageIds;
	}
	
	/**
	 * Identifiers passed unchanged to fetchMessages.
	 */
	public List<UUID> messageIds;
	
	/**
	 * Null until a call succeeds; a service fault leaves it unset.
	 */
	public List<UserMessage> messages;
	
	@Override
	public void perform() throws RequestedServiceNotAvailableException,
			ServiceUnavailableException, InvalidResultException,
			MalformedURLException {
		
		String serviceAddress = ServiceDiscovery.Instance.lookupService("Messaging");
		
		URL serviceUrl = new URL(serviceAddress);

		AccountCredentials c = CredentialsManager.instance.credentials;
		String userName = c.account.name;
		boolean keepAliveHttps = SettingsStore.FeatureFlags.isKeepAliveHttps();
		
		MessagingClient client = new MessagingClient(serviceUrl, keepAliveHttps, userName, c.getAuthToken());
		try {
			messages = client.fetchMessages(messageIds);
		} catch (ServiceFaultException e) {
			// Completes with the fault in error. It is retryable only when
			// CommsScheduler.isAuthError accepts the fault code.
			retryable = CommsScheduler.isAuthError(e.fault.code);
			error = e;
			completed = true;
		}
	}
}
