/*
 * Holds the AuthenticationResult returned by the Authenticate call; ksoap2 fills it through
 * setProperty when the reply is read into this class.
 */
package app.identity;

import app.services.trust.ComplexRequest;

import org.ksoap2.serialization.PropertyInfo;

import java.util.Hashtable;

public class AuthenticateResponse extends ComplexRequest
{
	public AuthenticationResult authenticateResult;

	public AuthenticateResponse()
	{
		super("AuthenticateResponse");
	}

	@Override
	public int getPropertyCount()
	{
		return 1;
	}

	@Override
	public Object getProperty(int index)
	{
		return this.authenticateResult;
	}

	@Override
	public void getPropertyInfo(int index, Hashtable properties,
			PropertyInfo info)
	{
		info.name = "AuthenticateResult";
		// Naming the complex type lets the reader build an AuthenticationResult, which the cast in
		// setProperty then stores.
		info.type = AuthenticationResult.class;
	}

	@Override
	public void setProperty(int index, Object value)
	{
		this.authenticateResult = (value == null ? null : (AuthenticationResult)value);
	}
}
