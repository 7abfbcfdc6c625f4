/*
 * Downloads a reference-data update archive as raw bytes for a list of reference items. Inside one
 * try, perform resolves the Reference Data address, requires credentials and builds a
 * ReferenceDataClient with the account name, token and keep-alive flag. It then stores the bytes
 * from getReferenceUpdatesArchive in updateData.
 */
package app.task.requests;

import app.auth.account.AccountCredentials;
import app.auth.account.CredentialsManager;
import app.discovery.SettingsStore;
import app.dialog.BaseApplication;
import app.referencedata.ManifestItem;
import app.referencedata.ReferenceDataClient;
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

public class RequestReferenceUpdatesByIds extends CommsRequest {

	public RequestReferenceUpdatesByIds(List<ManifestItem> referenceItems) {
		super(BaseApplication.appContext.getString(StringIds.business_requesting_reference_updates), RequestType.Request, 40);
		
		this.referenceItems = referenceItems;
	}
	
	/**
	 * Passed unchanged to getReferenceUpdatesArchive.
	 */
	public List<ManifestItem> referenceItems;
	/**
	 * Null until the archive arrives; a fault leaves it unset.
	 */
	public byte[] updateData;
	
	@Override
	public void perform() throws AuthenticationException, RequestedServiceNotAvailableException,
			ServiceUnavailableException, InvalidResultException,
			MalformedURLException {
		
		try
		{
			String workflowServiceAddress = ServiceDiscovery.Instance.lookupService("Reference Data");
			
			URL serviceUrl = new URL(workflowServiceAddress);
			
			AccountCredentials c = CredentialsManager.instance.credentials;
			// Without credentials it throws AuthenticationException, which escapes the
			// service-fault catch and reaches the caller.
			if (c == null) throw new AuthenticationException();
			String userName = c.account.name;
			boolean keepAliveHttps = SettingsStore.FeatureFlags.isKeepAliveHttps();
			
			ReferenceDataClient referenceDataClient = new ReferenceDataClient(serviceUrl, keepAliveHttps, userName, c.getAuthToken());
	
			updateData = referenceDataClient.getReferenceUpdatesArchive(referenceItems);
		} catch (ServiceFaultException e) {
			// Service faults complete the request without retry.
			retryable = false;
			error = e;
			completed = true;
		}
	}


}
