/*
 * Looks up an integer for a named task resource on the Task Queue service, narrowed by a search
 * string. perform builds a TaskQueueService from the current credentials and the keep-alive flag.
 * It tries getResourceWithSearchString first and, only on a fault with code 50012, repeats the
 * lookup by name alone. The answer is stored in result.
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

public class DownloadTaskResource extends CommsRequest {

	public DownloadTaskResource(String resourceName, String searchString) {
		super(BaseApplication.appContext.getString(StringIds.business_downloading_task_resource), RequestType.Download, 80);

		this.resourceName = resourceName;
		// The searchString argument is kept under the name resourceValue.
		this.resourceValue = searchString;
	}
	
	public String resourceName;
	public String resourceValue;
	
	/**
	 * Stays 0 when both lookups fail, so check error before trusting a zero.
	 */
	public int result;
	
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
        	// The fallback drops resourceValue. A fault from the fallback call, or any other fault
        	// rethrown from here, lands in the outer catch.
        	try {
				result = taskQueueService.getResourceWithSearchString(resourceName, resourceValue);
			} catch (ServiceFaultException e) {
				// Fault 50012: fall back to the lookup without a search string
				if (e.fault != null && e.fault.code == 50012)
					result = taskQueueService.getResource(resourceName);
				else
					throw e;
			}
        } catch (ServiceFaultException e) {
			// Any fault reaching this point, from either lookup, completes the request without
			// retry.
			retryable = false;
			error = e;
			completed = true;
		}
	}




}
