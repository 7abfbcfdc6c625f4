/*
 * Downloads one slice of a reference data item's bytes into data. The caller must set offset and
 * length before execution, because perform passes them, along with the item id, to the reference
 * data client. A service fault is recorded as a non-retryable failure and leaves data unassigned.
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

public class DownloadReferenceDataBlockRequest
    extends CommsRequest
{
  //region Fields

  public String referenceId;
  public byte[] data;

  /**
   * Start position and size of the requested slice; both stay 0 until the caller sets them.
   */
  public int offset;
  public int length;

  //endregion

  //region Constructors

  public DownloadReferenceDataBlockRequest(String itemId)
  {
    super(BaseApplication.appContext.getString(StringIds.business_downloading_reference_data_item_block), RequestType.Download, 40);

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
      data = service.getItemData(referenceId, offset, length);
    }
    catch (ServiceFaultException d)
    {
      // retry is false, so a fault here is never marked retryable, whatever its code.
      fail(d, false);
    }
  }

  //endregion
}
