/*
 * Asks the Reference Data service which updates exist for a source, given the versions the device
 * holds. Inside one try, perform resolves the service, requires credentials and builds a
 * ReferenceDataClient from the account name, token and keep-alive flag. It then stores the
 * ManifestItem list returned by getReferenceUpdates in updates.
 */
package app.task.requests;

import app.auth.account.AccountCredentials;
import app.auth.account.CredentialsManager;
import app.discovery.SettingsStore;
import app.dialog.BaseApplication;
import app.referencedata.ManifestItem;
import app.referencedata.ReferenceDataClient;
import app.referencedata.ReferenceUpdateFile;
import app.resources2.ServiceDiscovery;
import app.resources2.StringIds;
import com.renvaro.business.AuthenticationException;
import com.renvaro.business.RequestedServiceNotAvailableException;
import com.renvaro.exceptions.ServiceUnavailableException;
import com.renvaro.services.InvalidResultException;
import com.renvaro.services.ServiceFaultException;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.List;

public class RequestReferenceUpdatesByVersions extends CommsRequest {

	public RequestReferenceUpdatesByVersions(String sourceName, List<ReferenceUpdateFile> versions) {
		super(BaseApplication.appContext.getString(StringIds.business_requesting_reference_updates), RequestType.Request, 40);
		
		this.sourceName = sourceName;
		this.versions = versions;
	}
	
	public String sourceName;
	/**
	 * Sent with sourceName, unchanged.
	 */
	public List<ReferenceUpdateFile> versions;
	
	/**
	 * Null until a successful call; a fault leaves it unset.
	 */
	public List<ManifestItem> updates;

	@Override
	public void perform() throws AuthenticationException, RequestedServiceNotAvailableException,
			ServiceUnavailableException, InvalidResultException,
			MalformedURLException {
		
		try
		{
			String workflowServiceAddress = ServiceDiscovery.Instance.lookupService("Reference Data");
			
			URL serviceUrl = new URL(workflowServiceAddress);
			
			AccountCredentials c = CredentialsManager.instance.credentials;
			// No credentials means AuthenticationException, which reaches the caller because only
			// service faults are caught.
			if (c == null) throw new AuthenticationException();
			String userName = c.account.name;
			boolean keepAliveHttps = SettingsStore.FeatureFlags.isKeepAliveHttps();
			
			ReferenceDataClient referenceDataClient = new ReferenceDataClient(serviceUrl, keepAliveHttps, userName, c.getAuthToken());
	
			updates = referenceDataClient.getReferenceUpdates(sourceName, versions);
		} catch (ServiceFaultException e) {
			// A service fault completes the request without retry, whatever its code.
			retryable = false;
			error = e;
			completed = true;
		}
	}


}
