/*
 * Carries the user name whose password expiry is requested, as string property 0, the only
 * argument of the GetPasswordExpiryTime call.
 */
package app.identity;

import app.services.trust.ServiceRequest;

import org.ksoap2.serialization.PropertyInfo;

import java.util.Hashtable;

public class GetPasswordExpiryTimeRequest extends ServiceRequest
{
	public String userName;

	public GetPasswordExpiryTimeRequest()
	{
		super("GetPasswordExpiryTime");
	}

	@Override
	public int getPropertyCount()
	{
		return 1;
	}

	@Override
	public Object getProperty(int index)
	{
		switch (index)
		{
			case 0:
				return this.userName;
			default:
				// Any index other than 0 throws, since the count is 1.
				throw new IndexOutOfBoundsException();
		}
	}

	@Override
	public void getPropertyInfo(int index, Hashtable properties, PropertyInfo info)
	{
		switch (index)
		{
			case 0:
				// Request argument elements use lower-case names, unlike the capitalised result
				// elements.
				info.name = "userName";
				info.type = PropertyInfo.STRING_CLASS;
				break;
			default:
				throw new IndexOutOfBoundsException();
		}
	}
}
