/*
 * Empty request body for GetAllDeviceSettings. It has zero properties, so the serializer writes
 * only the operation element and any index is out of range.
 */
package app.devicesettings;

import app.services.trust.ServiceRequest;

import org.ksoap2.serialization.PropertyInfo;

import java.util.Hashtable;

public class GetAllDeviceSettingsRequest extends ServiceRequest
{
    public GetAllDeviceSettingsRequest()
    {
        // Only the operation name is passed, with no namespace, unlike CheckClientDetailsRequest.
        super("GetAllDeviceSettings");
    }

    @Override
    public int getPropertyCount()
    {
        return 0;
    }

    @Override
    public void getPropertyInfo(int i, Hashtable typetable, PropertyInfo pInfo)
    {
        throw new IndexOutOfBoundsException();
    }

    @Override
    public Object getProperty(int i)
    {
        throw new IndexOutOfBoundsException();
    }

    @Override
    public void setProperty(int i, Object o)
    {
        throw new IndexOutOfBoundsException();
    }
}
