/*
 * Carries a user name and password as the two string arguments of the AuthenticateUser call. Index
 * 0 is userName and index 1 is password in all three accessors, and the serializer writes the
 * elements in that index order.
 */
package app.identity;

import app.services.trust.ServiceRequest;

import org.ksoap2.serialization.PropertyInfo;

import java.util.Hashtable;

public class AuthenticateUserRequest extends ServiceRequest
{
	public String userName;
	public String password;

	public AuthenticateUserRequest()
	{
		super("AuthenticateUser");
	}

	@Override
	public int getPropertyCount()
	{
		return 2;
	}

	@Override
	public Object getProperty(int index)
	{
		switch (index)
		{
			case 0:
				return this.userName;
			case 1:
				return this.password;
			default:
				// Any index outside 0 and 1 is rejected.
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
			case 1:
				info.name = "password";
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
				this.userName = (value == null ? null : value.toString());
				break;
			case 1:
				// A non-string value is stored through toString, so a number 42 becomes the text
				// "42".
				this.password = (value == null ? null : value.toString());
				break;
			default:
				throw new IndexOutOfBoundsException();
		}
	}
}
