/*
 * Sends a TaskMessage and keeps the TaskData reply through one of two services, chosen by whether
 * the account has credentials. Without credentials it reaches the Registration service at an
 * address asked directly of the active discovery service. With credentials it uses the Task Queue
 * service with the account name, token and keep-alive flag. Only one client is built, and the send
 * goes through whichever is non-null.
 */
package app.task.requests;

import app.auth.account.AccountCredentials;
import app.auth.account.CredentialsManager;
import app.discovery.DiscoveryService;
import app.discovery.DiscoveryServices;
import app.discovery.SettingsStore;
import app.dialog.BaseApplication;
import app.resources2.ServiceDiscovery;
import app.resources2.StringIds;
import app.registration.soap.RegistrationService;
import app.taskqueue.soap.TaskData;
import app.taskqueue.soap.TaskMessage;
import app.taskqueue.soap.TaskQueueService;
import app.discovery2.ServiceDiscoveryClient;
import com.renvaro.business.RequestedServiceNotAvailableException;
import com.renvaro.exceptions.ServiceUnavailableException;
import com.renvaro.services.InvalidResultException;
import com.renvaro.services.ServiceFaultException;

import java.net.MalformedURLException;
import java.net.URL;

public class SendRequest extends CommsRequest {
	public SendRequest(TaskMessage taskMessage) {
		// The message name is formatted into the progress text.
		super(BaseApplication.appContext.getString(StringIds.business_sending_request, taskMessage.messageName), RequestType.Request, 90);
		
		request = taskMessage;
	}
	
	public TaskMessage request;
	public TaskData response;
	
	@Override
	public void perform() throws RequestedServiceNotAvailableException,
			ServiceUnavailableException, InvalidResultException,
			MalformedURLException {
		
		CredentialsManager cm = CredentialsManager.instance;
		AccountCredentials c = cm.credentials;
		
		TaskQueueService tqs = null;
		RegistrationService rs = null;
		
		URL url;
		// This branch does not use c, which may be unset when there are no credentials.
		if (!cm.hasCredentials())
		{
			cm.isConfigured();
			ServiceDiscovery sdi = ServiceDiscovery.Instance;
			
			// Attach the discovery service on first use
			if (sdi.discoveryService == null)
			{
				DiscoveryService discoveryService = DiscoveryServices.getActiveService();
				DiscoveryServices.notifier.listeners.add(sdi);
				sdi.discoveryService = discoveryService;
				sdi.clearCache();
			}
			
			url = sdi.discoveryService.getUrl();
			ServiceDiscoveryClient dsc = new ServiceDiscoveryClient(url, false);
			
			// The Registration address comes straight from ServiceDiscoveryClient, not from
			// ServiceDiscovery.lookupService as in the other branch.
			String address = dsc.getServiceAddress("Registration");
			url = new URL(address);			
			rs = new RegistrationService(url, false);
		}
		else
		{
			String taskQueueServiceAddress = ServiceDiscovery.Instance.lookupService("Task Queue");
			
			url = new URL(taskQueueServiceAddress);
			
			tqs = new TaskQueueService(url, SettingsStore.FeatureFlags.isKeepAliveHttps(), c.account.name, c.getAuthToken());
		}
		
		
		
		try {
			// Exactly one of tqs and rs was set above, so this test picks the branch's client.
			if (tqs != null)
				response = tqs.sendRequest(request);
			else
				response = rs.sendRequest(request);
		} catch (ServiceFaultException e) {
			// A fault from either service completes the request without retry.
			retryable = false;
			error = e;
			completed = true;
		}
	}
}
