/*
 * Downloads a whole reference data item by id into data. It uses a reference data client built
 * from the discovered service URL and the current account's name and auth token. Unlike the block
 * request, it asks for the full item rather than an offset and length.
 */
package app.task.requests;

import app.dialog.BaseApplication;
import app.resources2.ServiceDiscovery;
import app.resources2.StringIds;
import app.auth.account.AccountCredentials;
import app.auth.account.CredentialsManager;
import app.discovery.SettingsStore;
import app.referencedata.ReferenceDataClient;

import com.renvaro.business.RequestedServiceNotAvailableException;
import com.renvaro.exceptions.ServiceUnavailableException;
import com.renvaro.services.InvalidResultException;
import com.renvaro.services.ServiceFaultException;

import java.net.MalformedURLException;
import java.net.URL;

public class DownloadReferenceDataItemRequest
    extends CommsRequest
{
  //region Fields

  public String referenceId;
  public byte[] data;

  //endregion

  //region Constructors

  public DownloadReferenceDataItemRequest(String itemId)
  {
    super(BaseApplication.appContext.getString(StringIds.business_downloading_reference_data_item), RequestType.Download, 40);

    // itemId is stored as referenceId and sent unchanged to getItem.
    referenceId = itemId;
  }

  //endregion

  //region CommsRequest Members

  @Override
  public void perform()
    throws RequestedServiceNotAvailableException, ServiceUnavailableException, InvalidResultException, MalformedURLException
  {
    String referenceDataUrl = ServiceDiscovery.Instance.lookupService("Reference Data");
    AccountCredentials credentials = CredentialsManager.instance.credentials;

    ReferenceDataClient service = new ReferenceDataClient(new URL(referenceDataUrl), SettingsStore.FeatureFlags.isKeepAliveHttps(), credentials.account.name, credentials.getAuthToken());
    try
    {
      data = service.getItem(referenceId);
    }
    catch (ServiceFaultException d)
    {
      // Any service fault becomes a non-retryable failure, and data is not assigned.
      fail(d, false);
    }
  }

  //endregion
}
