package app.identity;

import app.services.trust.ComplexRequest;

import h.d.a.c.g_2;

import java.util.Hashtable;

/**
 * Single string result. Every index refers to authenticateUserResult, and a non-null value is
 * stored through toString.
 */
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
		return this.authenticateUserResult;
	}

	@Override
	public void getPropertyInfo(int index, Hashtable properties,
			g_2 info)
	{
		info.b = "AuthenticateUserResult";
		info.f = g_2.j;
	}

	@Override
	public void setProperty(int index, Object value)
	{
		this.authenticateUserResult = (value == null ? null : value.toString());
	}
}
