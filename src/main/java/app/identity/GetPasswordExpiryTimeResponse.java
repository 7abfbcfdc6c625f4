/*
 * Receives the password expiry moment from the GetPasswordExpiryTime call as text and keeps it as
 * a Joda DateTime, converting between the two forms in getProperty and setProperty.
 */
package app.identity;

import app.services.trust.ComplexRequest;

import org.joda.time.DateTime;
import org.ksoap2.serialization.PropertyInfo;

import java.util.Hashtable;

public class GetPasswordExpiryTimeResponse extends ComplexRequest
{
	public DateTime passwordExpiryTime;

	public GetPasswordExpiryTimeResponse()
	{
		super("GetPasswordExpiryTimeResponse");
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
				// The string written here is what setProperty parses with DateTime.parse, so the two
				// formats must match for a round trip.
				return this.passwordExpiryTime == null ? null : this.passwordExpiryTime.toString();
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
				info.name = "GetPasswordExpiryTimeResult";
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
				// Text that is not an ISO-8601 date-time makes DateTime.parse throw
				// IllegalArgumentException, and a non-string value throws ClassCastException at
				// the cast.
				this.passwordExpiryTime = (value == null ? null : DateTime.parse((String)value));
				break;
			default:
				throw new IndexOutOfBoundsException();
		}
	}
}
