/*
 * Wraps an AuthenticationDetails object as the one argument of the Authenticate call and exposes
 * it to ksoap2 as property 0; every accessor throws IndexOutOfBoundsException for any other index.
 */
package app.identity;

import app.services.trust.ServiceRequest;

import org.ksoap2.serialization.PropertyInfo;

import java.util.Hashtable;

public class AuthenticateRequest extends ServiceRequest
{
	public AuthenticationDetails authenticationDetails;

	public AuthenticateRequest()
	{
		super("Authenticate");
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
				return this.authenticationDetails;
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
				info.name = "authenticationDetails";
				// Typed as the complex class, so the serializer writes its nested fields rather
				// than a single string.
				info.type = AuthenticationDetails.class;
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
				// A non-null value that is not an AuthenticationDetails throws ClassCastException.
				this.authenticationDetails = (value == null ? null : (AuthenticationDetails)value);
				break;
			default:
				throw new IndexOutOfBoundsException();
		}
	}
}
