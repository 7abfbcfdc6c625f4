package app.identity;

import app.services.trust.ServiceRequest;

import h.d.a.c.g_2;

import java.util.Hashtable;

/**
 * Three string slots in the order userName, oldPassword, newPassword, kept the same in all three
 * accessors. Names here are lowercase and carry no namespace string, unlike AuthenticationDetails.
 */
public class ChangePasswordRequest extends ServiceRequest
{
	public String userName;
	public String oldPassword;
	public String newPassword;

	public ChangePasswordRequest()
	{
		super("ChangePassword");
	}

	@Override
	public int getPropertyCount()
	{
		return 3;
	}

	@Override
	public Object getProperty(int index)
	{
		switch (index)
		{
			case 0:
				return this.userName;
			case 1:
				return this.oldPassword;
			case 2:
				return this.newPassword;
			default:
				throw new IndexOutOfBoundsException();
		}
	}

	@Override
	public void getPropertyInfo(int index, Hashtable properties, g_2 info)
	{
		switch (index)
		{
			case 0:
				info.b = "userName";
				info.f = g_2.j;
				break;
			case 1:
				info.b = "oldPassword";
				info.f = g_2.j;
				break;
			case 2:
				info.b = "newPassword";
				info.f = g_2.j;
				break;
			default:
				throw new IndexOutOfBoundsException();
		}
	}

	@Override
	public void setProperty(int index, Object value)
	{
		// Indices outside 0..2 throw IndexOutOfBoundsException, and null values stay null.
		switch (index)
		{
			case 0:
				this.userName = (value == null ? null : value.toString());
				break;
			case 1:
				this.oldPassword = (value == null ? null : value.toString());
				break;
			case 2:
				this.newPassword = (value == null ? null : value.toString());
				break;
			default:
				throw new IndexOutOfBoundsException();
		}
	}
}
