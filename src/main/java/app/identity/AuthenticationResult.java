/*
 * Holds the outcome of an authentication as a ResultCode plus a free-form string, and is the
 * complex type inside AuthenticateResponse. The enum travels as its constant name: getProperty
 * writes name() and setProperty reads it back with valueOf.
 */
package app.identity;

import app.services.trust.SoapComplexType;

import org.ksoap2.serialization.PropertyInfo;

import java.util.Hashtable;

public class AuthenticationResult extends SoapComplexType
{
	public ResultCode resultCode;
	public String resultData;

	public AuthenticationResult()
	{
		super("http://schemas.datacontract.org/2004/07/FirstTouch.Identity", "AuthenticationResult");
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
				// A null code is sent as null instead of calling name() on it.
				return this.resultCode == null ? null : this.resultCode.name();
			case 1:
				return this.resultData;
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
				info.name = "ResultCode";
				info.namespace = "http://schemas.datacontract.org/2004/07/FirstTouch.Identity";
				info.type = PropertyInfo.STRING_CLASS;
				break;
			case 1:
				info.name = "ResultData";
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
				// valueOf is exact and case-sensitive, so the text "Succeeded" maps to
				// ResultCode.Succeeded, while any name outside the enum throws
				// IllegalArgumentException.
				this.resultCode = (value == null ? null : ResultCode.valueOf(value.toString()));
				break;
			case 1:
				this.resultData = (value == null ? null : value.toString());
				break;
			default:
				throw new IndexOutOfBoundsException();
		}
	}
}
