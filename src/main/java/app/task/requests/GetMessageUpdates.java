/*
 * Sends the statuses of messages the device already holds to the Messaging service and keeps the
 * status updates it returns. perform resolves the Messaging address and builds a MessagingClient
 * from the current account and the keep-alive flag. It then passes knownMessages to
 * fetchStatusUpdates and stores the reply in messages.
 */
package app.task.requests;

import app.auth.account.AccountCredentials;
import app.auth.account.CredentialsManager;
import app.discovery.SettingsStore;
import app.dialog.BaseApplication;
import app.messaging2.MessagingClient;
import app.messaging2.UserMessageStatus;
import app.resources2.ServiceDiscovery;
import app.resources2.StringIds;
import com.renvaro.business.RequestedServiceNotAvailableException;
import com.renvaro.exceptions.ServiceUnavailableException;
import com.renvaro.services.InvalidResultException;
import com.renvaro.services.ServiceFaultException;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.List;

public class GetMessageUpdates extends CommsRequest {
	public GetMessageUpdates(List<UserMessageStatus> knownMessages) {
		super(BaseApplication.appContext.getString(StringIds.business_get_message_updates), RequestType.Download, 70);
		
		this.knownMessages = knownMessages;
	}
	
	/**
	 * Sent as is; this class does not copy or filter the list.
	 */
	public List<UserMessageStatus> knownMessages;
	
	/**
	 * Set only by a successful call, null on a fresh request.
	 */
	public List<UserMessageStatus> messages;
	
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
			messages = client.fetchStatusUpdates(knownMessages);
		} catch (ServiceFaultException e) {
			// Fault handling matches the other messaging requests: the request completes with the
			// fault in error. It is retryable only for codes CommsScheduler.isAuthError accepts.
			retryable = CommsScheduler.isAuthError(e.fault.code);
			error = e;
			completed = true;
		}
	}
}
