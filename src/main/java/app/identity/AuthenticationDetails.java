/*
 * Describes a login attempt as a five-field complex type that is serialised inside
 * AuthenticateRequest. Each field is a string at a fixed index (0 clientId, 1 clientType, 2
 * password, 3 state, 4 userName), and getProperty, getPropertyInfo and setProperty must agree on
 * that mapping. Element names are capitalised and use the same data-contract namespace string that
 * the constructor passes to SoapComplexType.
 */
package app.identity;

import app.services.trust.SoapComplexType;

import org.ksoap2.serialization.PropertyInfo;

import java.util.Hashtable;

public class AuthenticationDetails extends SoapComplexType
{
	public String clientId;
	public String clientType;
	public String password;
	public String state;
	public String userName;

	public AuthenticationDetails()
	{
		super("http://schemas.datacontract.org/2004/07/FirstTouch.Identity", "AuthenticationDetails");
	}

	@Override
	public int getPropertyCount()
	{
		// Must match the number of switch cases below; raising it without adding a case makes the
		// serializer hit IndexOutOfBoundsException.
		return 5;
	}

	@Override
	public Object getProperty(int index)
	{
		switch (index)
		{
			case 0:
				return this.clientId;
			case 1:
				return this.clientType;
			case 2:
				return this.password;
			case 3:
				return this.state;
			case 4:
				return this.userName;
			default:
				throw new IndexOutOfBoundsException();
		}
	}

	@Override
	public void getPropertyInfo(int index, Hashtable properties, PropertyInfo info)
	{
		switch (index)
		{
			// Indexes run in alphabetical order of the element names, so the elements are written
			// in that order.
			case 0:
				info.name = "ClientId";
				// Each element carries this namespace rather than that of the enclosing request.
				info.namespace = "http://schemas.datacontract.org/2004/07/FirstTouch.Identity";
				info.type = PropertyInfo.STRING_CLASS;
				break;
			case 1:
				info.name = "ClientType";
				info.namespace = "http://schemas.datacontract.org/2004/07/FirstTouch.Identity";
				info.type = PropertyInfo.STRING_CLASS;
				break;
			case 2:
				info.name = "Password";
				info.namespace = "http://schemas.datacontract.org/2004/07/FirstTouch.Identity";
				info.type = PropertyInfo.STRING_CLASS;
				break;
			case 3:
				info.name = "State";
				info.namespace = "http://schemas.datacontract.org/2004/07/FirstTouch.Identity";
				info.type = PropertyInfo.STRING_CLASS;
				break;
			case 4:
				info.name = "UserName";
				info.namespace = "http://schemas.datacontract.org/2004/07/FirstTouch.Identity";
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
				this.clientId = (value == null ? null : value.toString());
				break;
			case 1:
				this.clientType = (value == null ? null : value.toString());
				break;
			case 2:
				this.password = (value == null ? null : value.toString());
				break;
			case 3:
				this.state = (value == null ? null : value.toString());
				break;
			case 4:
				this.userName = (value == null ? null : value.toString());
				break;
			default:
				throw new IndexOutOfBoundsException();
		}
	}
}
