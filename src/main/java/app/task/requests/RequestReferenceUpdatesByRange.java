/*
 * Downloads one range of reference-update archive data as bytes from the Reference Data service.
 * perform requires credentials and builds a ReferenceDataClient. It first requests the range by
 * sourceName and, on a fault with code 50012, requests it by referenceItems instead. Both calls
 * use startIndex and count, and the bytes land in updateData.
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

public class RequestReferenceUpdatesByRange extends CommsRequest {

	public RequestReferenceUpdatesByRange(String sourceName, List<ManifestItem> referenceItems) {
		super(BaseApplication.appContext.getString(StringIds.business_requesting_reference_updates), RequestType.Request, 40);
		
		this.sourceName = sourceName;
		this.referenceItems = referenceItems;
	}
	
	/**
	 * Not set by the constructor. The caller must assign startIndex and count before perform, or
	 * both go out as 0.
	 */
	public int startIndex;
	public int count;

	public String sourceName;
	/**
	 * Used only by the fallback call; sourceName is used only by the first.
	 */
	public List<ManifestItem> referenceItems;
	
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
			// Missing credentials throw AuthenticationException past the service-fault catch.
			if (c == null) throw new AuthenticationException();
			String userName = c.account.name;
			boolean keepAliveHttps = SettingsStore.FeatureFlags.isKeepAliveHttps();
			
			ReferenceDataClient referenceDataClient = new ReferenceDataClient(serviceUrl, keepAliveHttps, userName, c.getAuthToken());
	
			try {
				// A fault from the fallback call, or any fault other than 50012 rethrown below,
				// lands in the outer catch.
				updateData = referenceDataClient.getReferenceUpdatesArchiveManifestData(sourceName, startIndex, count);
			} catch (ServiceFaultException e) {
				// Fault 50012: fall back to requesting by the reference items
				if (e.fault.code == 50012)
					updateData = referenceDataClient.getReferenceUpdatesArchiveData(referenceItems, startIndex, count);
				else
					throw e;
			}
			
		} catch (ServiceFaultException e) {
			// Any fault reaching here is final and not retried.
			retryable = false;
			error = e;
			completed = true;
		}
	}


}
