/*
 * Receives the list of name-value pairs returned by GetUserProperties. registerTypes maps the
 * response element to this class and the result element to NameValuePairArray, passing resultName
 * as extra info, so the reader produces the list that setProperty stores. getProperty never
 * returns the list as null.
 */
package app.identity;

import app.services.trust.ComplexRequest;
import app.services.trust.SoapMessage;

import org.ksoap2.serialization.PropertyInfo;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

public class GetUserPropertiesResponse extends ComplexRequest
{
		public GetUserPropertiesResponse()
		{
			super("GetUserPropertiesResponse");
		}

		public static void registerTypes(SoapMessage envelope)
		{
			envelope.addMapping("http://tempuri.org/", "GetUserPropertiesResponse", GetUserPropertiesResponse.class, null);
			envelope.addMapping("http://tempuri.org/", "GetUserPropertiesResult", NameValuePairArray.class, GetUserPropertiesResponse.resultName);
		}

	public static final NameValuePairInfo resultName = new NameValuePairInfo("http://tempuri.org/", "GetUserPropertiesResult");

	public List<NameValuePair> properties;

	@Override
	public int getPropertyCount()
	{
		return 1;
	}

	@Override
	public Object getProperty(int index)
	{
		switch (index)
		{
			case 0:
				// Creating the list on first read means a response whose property was never set
				// still yields an empty list, and later reads return that same list.
				if (this.properties == null)
				{
					this.properties = new ArrayList<NameValuePair>();
				}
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
				info.name = "GetUserPropertiesResult";
				info.type = NameValuePairArray.class;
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
				// Null becomes a fresh empty list; other values are cast to List without any check
				// of their elements.
				this.properties = (value == null ? new ArrayList<NameValuePair>() : (List<NameValuePair>)value);
				break;
			default:
				throw new IndexOutOfBoundsException();
		}
	}
}
