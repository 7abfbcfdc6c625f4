/*
 * Receives the permission list returned by GetUserPermissions. registerTypes adds two mappings to
 * an envelope: the response element to this class, and the result element to PermissionArray with
 * resultName as extra info. This lets the reader build the list that setProperty then stores.
 */
package app.identity;

import app.services.trust.ComplexRequest;
import app.services.trust.SoapMessage;

import org.ksoap2.serialization.PropertyInfo;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

public class GetUserPermissionsResponse extends ComplexRequest
{
		public GetUserPermissionsResponse()
		{
			super("GetUserPermissionsResponse");
		}

		public static void registerTypes(SoapMessage envelope)
		{
			envelope.addMapping("http://tempuri.org/", "GetUserPermissionsResponse", GetUserPermissionsResponse.class, null);
			envelope.addMapping("http://tempuri.org/", "GetUserPermissionsResult", PermissionArray.class, GetUserPermissionsResponse.resultName);
		}

	/**
	 * Passed as the extra info of the PermissionArray mapping, naming the result element within
	 * its namespace.
	 */
	public static final PermissionInfo resultName = new PermissionInfo("http://tempuri.org/", "GetUserPermissionsResult");

	public List<Permission> permissions;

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
				return this.permissions;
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
				info.name = "GetUserPermissionsResult";
				info.type = PermissionArray.class;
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
				// A null value becomes an empty list rather than null; a non-null value is cast to
				// List without checking its elements.
				this.permissions = (value == null ? new ArrayList<Permission>() : (List<Permission>)value);
				break;
			default:
				throw new IndexOutOfBoundsException();
		}
	}
}
