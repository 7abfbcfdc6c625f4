/*
 * Carries the single string argument of the GetServiceAddress call as a ksoap2 serializable
 * object; the serializer reads its count, element name and value through the overrides, and
 * ServiceDiscoveryClient builds one for each lookup.
 */
package app.discovery2;

import app.services.trust.ServiceRequest;

import org.ksoap2.serialization.PropertyInfo;

import java.util.Hashtable;

public class GetServiceAddressRequest extends ServiceRequest
{
	public String serviceType;

	public GetServiceAddressRequest(String serviceType)
	{
		super("GetServiceAddress");
		this.serviceType = serviceType;
	}

	@Override
	public int getPropertyCount()
	{
		return 1;
	}

	@Override
	public Object getProperty(int index)
	{
		// With only one property, the index is not consulted and every index yields serviceType.
		return this.serviceType;
	}

	@Override
	public void getPropertyInfo(int index, Hashtable properties,
			PropertyInfo info)
	{
		info.name = "serviceType";
		info.type = PropertyInfo.STRING_CLASS;
	}

	@Override
	public void setProperty(int index, Object value)
	{
		this.serviceType = (value == null ? null : value.toString());
	}
}
