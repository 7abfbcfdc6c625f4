/*
 * Describes a user record with a user name, a display name and an array of name-value properties,
 * read from the GetUserResult element that GetUserResponse declares. The index mapping is 0
 * displayName, 1 userName, 2 properties in all three accessors. On read the properties arrive as a
 * List, and setProperty copies them into an array.
 */
package app.identity;

import app.services.trust.ComplexRequest;

import org.ksoap2.serialization.PropertyInfo;

import java.util.Hashtable;

public class UserInfo extends ComplexRequest
{
	public String userName;
	public String displayName;
	public NameValuePair[] properties;

	public UserInfo()
	{
		super("http://schemas.datacontract.org/2004/07/FirstTouch.Identity", "GetUserResult");
	}

	@Override
	public int getPropertyCount()
	{
		// Must match the three switch cases below, because the reader asks for info on each index
		// under this count.
		return 3;
	}

	@Override
	public Object getProperty(int index)
	{
		switch (index)
		{
			case 0:
				return this.displayName;
			case 1:
				return this.userName;
			case 2:
				return this.properties;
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
				info.name = "DisplayName";
				info.type = PropertyInfo.STRING_CLASS;
				break;
			case 1:
				info.name = "UserName";
				info.type = PropertyInfo.STRING_CLASS;
				break;
			case 2:
				info.name = "Properties";
				// Typed as a name-value list, so the properties are read into the list the cast below
				// expects rather than a SoapObject.
				info.type = new NameValuePairInfo("Properties", "http://schemas.datacontract.org/2004/07/FirstTouch.Identity");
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
				this.displayName = (value == null ? null : value.toString());
				break;
			case 1:
				this.userName = (value == null ? null : value.toString());
				break;
			case 2:
				// toArray with a zero-length array allocates a NameValuePair array of the right
				// size, so two incoming pairs give an array of length two.
				this.properties = value == null ? null : ((java.util.List<NameValuePair>) value).toArray(new NameValuePair[0]);
				break;
			default:
				throw new IndexOutOfBoundsException();
		}
	}
}
