/*
 * Stands for the empty reply of the ChangePassword call: it declares zero properties, and every
 * accessor throws IndexOutOfBoundsException for any index.
 */
package app.identity;

import app.services.trust.ComplexRequest;

import org.ksoap2.serialization.PropertyInfo;

import java.util.Hashtable;

public class ChangePasswordResponse extends ComplexRequest
{
	public ChangePasswordResponse()
	{
		super("ChangePasswordResponse");
	}

	@Override
	public int getPropertyCount()
	{
		// With a count of zero, the serializer never asks for an index.
		return 0;
	}

	@Override
	public Object getProperty(int index)
	{
		throw new IndexOutOfBoundsException();
	}

	@Override
	public void getPropertyInfo(int index, Hashtable properties,
			PropertyInfo info)
	{
		throw new IndexOutOfBoundsException();
	}

	@Override
	public void setProperty(int index, Object value)
	{
		throw new IndexOutOfBoundsException();
	}
}
