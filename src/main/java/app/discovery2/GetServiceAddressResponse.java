/*
 * Receives the string answer of the GetServiceAddress call; ServiceDiscoveryClient maps the
 * response element to this class, so ksoap2 creates it and hands the result text to setProperty,
 * where it is kept in serviceAddress.
 */
package app.discovery2;

import app.services.trust.ComplexRequest;

import org.ksoap2.serialization.PropertyInfo;

import java.util.Hashtable;

public class GetServiceAddressResponse extends ComplexRequest
{
	public String serviceAddress;

	public GetServiceAddressResponse()
	{
		super("GetServiceAddressResponse");
	}

	@Override
	public int getPropertyCount()
	{
		return 1;
	}

	@Override
	public Object getProperty(int index)
	{
		return this.serviceAddress;
	}

	@Override
	public void getPropertyInfo(int index, Hashtable properties,
			PropertyInfo info)
	{
		// The reader matches incoming elements against this name.
		info.name = "GetServiceAddressResult";
		info.type = PropertyInfo.STRING_CLASS;
	}

	@Override
	public void setProperty(int index, Object value)
	{
		this.serviceAddress = (value == null ? null : value.toString());
	}
}
