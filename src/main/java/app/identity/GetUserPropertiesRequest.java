/*
 * Carries the user name whose properties are requested, as string property 0 of the
 * GetUserProperties call; each accessor accepts only index 0.
 */
package app.identity;

import app.services.trust.ServiceRequest;

import org.ksoap2.serialization.PropertyInfo;

import java.util.Hashtable;

public class GetUserPropertiesRequest extends ServiceRequest
{
	public String userName;

	public GetUserPropertiesRequest()
	{
		super("GetUserProperties");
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
				throw new IndexOutOfBoundsException();
		}
	}

	@Override
	public void getPropertyInfo(int index, Hashtable properties, PropertyInfo info)
	{
		switch (index)
		{
			case 0:
				info.name = "userName";
				info.type = PropertyInfo.STRING_CLASS;
				break;
			default:
				throw new IndexOutOfBoundsException();
		}
	}

	@Override
	public void setProperty(int index, Object value)
	{
		switch (index)
		{
			case 0:
				// Unlike the other request types, null is stored as an empty string, and a
				// non-string value throws ClassCastException at the direct cast.
				this.userName = (value == null ? "" : (String)value);
				break;
			default:
				throw new IndexOutOfBoundsException();
		}
	}
}
