/*
 * Receives the string result of the AuthenticateUser call; the reader matches the
 * AuthenticateUserResult element by the name given in getPropertyInfo and stores its text through
 * setProperty.
 */
package app.identity;

import app.services.trust.ComplexRequest;

import org.ksoap2.serialization.PropertyInfo;

import java.util.Hashtable;

public class AuthenticateUserResponse extends ComplexRequest
{
	public String authenticateUserResult;

	public AuthenticateUserResponse()
	{
		super("AuthenticateUserResponse");
	}

	@Override
	public int getPropertyCount()
	{
		return 1;
	}

	@Override
	public Object getProperty(int index)
	{
		// The single property is returned for any index.
		return this.authenticateUserResult;
	}

	@Override
	public void getPropertyInfo(int index, Hashtable properties,
			PropertyInfo info)
	{
		info.name = "AuthenticateUserResult";
		info.type = PropertyInfo.STRING_CLASS;
	}

	@Override
	public void setProperty(int index, Object value)
	{
		this.authenticateUserResult = (value == null ? null : value.toString());
	}
}
