/*
 * Carries the user name, current password and new password as the three string arguments of the
 * ChangePassword call. Indexes 0, 1 and 2 map to userName, oldPassword and newPassword in every
 * accessor, and the serializer writes the elements in that index order.
 */
package app.identity;

import app.services.trust.ServiceRequest;

import org.ksoap2.serialization.PropertyInfo;

import java.util.Hashtable;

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
		// Must stay equal to the number of switch cases, because the serializer asks about every
		// index below this count.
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
	public void getPropertyInfo(int index, Hashtable properties, PropertyInfo info)
	{
		switch (index)
		{
			case 0:
				info.name = "userName";
				info.type = PropertyInfo.STRING_CLASS;
				break;
			case 1:
				info.name = "oldPassword";
				info.type = PropertyInfo.STRING_CLASS;
				break;
			case 2:
				info.name = "newPassword";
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
				this.oldPassword = (value == null ? null : value.toString());
				break;
			case 2:
				// Null stays null; any other value is stored in its toString form.
				this.newPassword = (value == null ? null : value.toString());
				break;
			default:
				throw new IndexOutOfBoundsException();
		}
	}
}
