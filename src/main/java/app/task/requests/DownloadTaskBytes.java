/*
 * Fetches one slice of a named task resource's bytes from the Task Queue service. perform resolves
 * the service address and builds a TaskQueueService from the current account's name, its auth
 * token and the keep-alive flag. It then stores whatever getResourceData returns in data, for the
 * caller to read once the request has run.
 */
package app.task.requests;

import app.auth.account.AccountCredentials;
import app.auth.account.CredentialsManager;
import app.discovery.SettingsStore;
import app.dialog.BaseApplication;
import app.resources2.ServiceDiscovery;
import app.resources2.StringIds;
import app.taskqueue.soap.TaskQueueService;
import com.renvaro.business.RequestedServiceNotAvailableException;
import com.renvaro.exceptions.ServiceUnavailableException;
import com.renvaro.services.InvalidResultException;
import com.renvaro.services.ServiceFaultException;

import java.net.MalformedURLException;
import java.net.URL;

public class DownloadTaskBytes extends CommsRequest {

	public DownloadTaskBytes(String resourceName, int offset, int length) {
		super(BaseApplication.appContext.getString(StringIds.business_downloading_task_resource), RequestType.Download, 80);

		this.resourceName = resourceName;
		this.offset = offset;
		this.length = length;
	}
	
	/**
	 * These three values go unchanged to getResourceData; no range check is made here.
	 */
	public String resourceName;
	public int offset;
	public int length;
	
	/**
	 * Filled only by a successful call; after a service fault it keeps its earlier value, null on
	 * a fresh request.
	 */
	public byte[] data;
	
	@Override
	public void perform() throws RequestedServiceNotAvailableException,
			ServiceUnavailableException, InvalidResultException,
			MalformedURLException {
		
		String taskQueueServiceAddress = ServiceDiscovery.Instance.lookupService("Task Queue");
		
		URL serviceUrl = new URL(taskQueueServiceAddress);
		
		AccountCredentials c = CredentialsManager.instance.credentials;
		boolean keepAliveHttps = SettingsStore.FeatureFlags.isKeepAliveHttps();
		
		TaskQueueService taskQueueService = new TaskQueueService(serviceUrl, keepAliveHttps, c.account.name, c.getAuthToken());
		
        try {
        	data = taskQueueService.getResourceData(resourceName, offset, length);
        } catch (ServiceFaultException e) {
			// Every service fault is final here, whatever its code. This differs from the
			// messaging requests, which ask CommsScheduler.isAuthError whether a fault is worth
			// retrying.
			retryable = false;
			error = e;
			completed = true;
		}
	}




}
