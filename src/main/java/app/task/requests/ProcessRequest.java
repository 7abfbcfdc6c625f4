/*
 * Submits a named request with a text body to the Integration Workflow service and keeps the text
 * reply. perform resolves the workflow address and builds an IntegrationWorkflowClient from the
 * current account's name, its token and the keep-alive flag. It then calls processRequest, stamped
 * with the current time, and stores the answer in response.
 */
package app.task.requests;

import app.auth.account.AccountCredentials;
import app.auth.account.CredentialsManager;
import app.discovery.SettingsStore;
import app.dialog.BaseApplication;
import app.resources2.ServiceDiscovery;
import app.resources2.StringIds;
import app.soap.workflow.IntegrationWorkflowClient;
import com.renvaro.business.RequestedServiceNotAvailableException;
import com.renvaro.exceptions.ServiceUnavailableException;
import com.renvaro.services.InvalidResultException;
import com.renvaro.services.ServiceFaultException;
import org.joda.time.DateTime;

import java.net.MalformedURLException;
import java.net.URL;

public class ProcessRequest extends CommsRequest {
	public ProcessRequest(String requestName, String requestBody) {
		super(BaseApplication.appContext.getString(StringIds.business_process_request), RequestType.Request, 90);
		
		this.requestName = requestName;
		this.requestBody = requestBody;
	}
	
	public String requestName;
	public String requestBody;
	
	/**
	 * Null until processRequest returns; not set after a fault.
	 */
	public String response;
	
	@Override
	public void perform() throws RequestedServiceNotAvailableException,
			ServiceUnavailableException, InvalidResultException,
			MalformedURLException {
		
		String workflowServiceAddress = ServiceDiscovery.Instance.lookupService("Integration Workflow");
		
		URL serviceUrl = new URL(workflowServiceAddress);
		
		AccountCredentials c = CredentialsManager.instance.credentials;
		String userName = c.account.name;
		boolean keepAliveHttps = SettingsStore.FeatureFlags.isKeepAliveHttps();
		
		IntegrationWorkflowClient workflowClient = new IntegrationWorkflowClient(serviceUrl, keepAliveHttps, userName, c.getAuthToken());
		
		try {
			// new DateTime() takes the device's current time in its default zone at each perform
			// call, so every attempt carries the time it was actually sent.
			response = workflowClient.processRequest(requestName, requestBody, new DateTime());
		} catch (ServiceFaultException e) {
			// Completes with the fault in error. It is retryable only for codes
			// CommsScheduler.isAuthError accepts.
			retryable = CommsScheduler.isAuthError(e.fault.code);
			error = e;
			completed = true;
		}
	}
}
