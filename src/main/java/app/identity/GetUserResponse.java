/*
 * Receives the user record from the GetUser call; the GetUserResult element is typed as UserInfo,
 * so the reader builds that complex object and setProperty stores it by a cast.
 */
package app.identity;

import app.services.trust.ComplexRequest;

import org.ksoap2.serialization.PropertyInfo;

import java.util.Hashtable;

public class GetUserResponse extends ComplexRequest
{
	public UserInfo user;

	public GetUserResponse()
	{
		super("GetUserResponse");
	}

	@Override
	public int getPropertyCount()
	{
		return 1;
	}

	@Override
	public Object getProperty(int index)
	{
		return this.user;
	}

	@Override
	public void getPropertyInfo(int index, Hashtable properties,
			PropertyInfo info)
	{
		info.name = "GetUserResult";
		info.type = UserInfo.class;
	}

	@Override
	public void setProperty(int index, Object value)
	{
		this.user = (UserInfo)value;
	}
}
