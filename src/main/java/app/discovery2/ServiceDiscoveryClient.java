/*
 * Asks a discovery service over SOAP for the address of a named service type. getServiceAddress
 * builds an envelope through the inherited buildRequest and registers the response type so the
 * reply body is built as GetServiceAddressResponse. It then calls invoke and unwraps the result
 * string.
 */
package app.discovery2;

import app.services.trust.ComplexRequest;
import app.services.trust.ServiceClient;
import app.services.trust.ServiceRequest;
import app.services.trust.SoapMessage;

import com.renvaro.services.InvalidResultException;

import java.net.URL;

public class ServiceDiscoveryClient extends ServiceClient
{
	public ServiceDiscoveryClient(URL serviceUrl, boolean secure)
	{
		super(serviceUrl, secure, "", "");
	}

	public String getServiceAddress(String serviceType) throws InvalidResultException
	{
		ServiceRequest request = new GetServiceAddressRequest(serviceType);
		SoapMessage envelope = buildRequest(request, false);
		
		// Without this mapping the reply body would not be a ComplexRequest, and the cast below
		// would fail and surface as InvalidResultException.
		envelope.addMapping("http://tempuri.org/", "GetServiceAddressResponse", GetServiceAddressResponse.class, null);

		ComplexRequest resultData = null;
		try
		{
			invoke(envelope, "http://tempuri.org/IDiscoveryService/GetServiceAddress");

			if (envelope.bodyIn != null)
			{
				resultData = (ComplexRequest)envelope.bodyIn;
			}
		}
		catch (ClassCastException exception)
		{
			throw new InvalidResultException(exception);
		}

		GetServiceAddressResponse result = (GetServiceAddressResponse)resultData;

		// An absent reply body yields an empty string rather than null.
		if (result == null)
		{
			return "";
		}

		return result.serviceAddress;
	}
}
