/*
 * One name/value pair of device configuration, serialized as a complex type with Name and Value
 * elements in the DeviceSettings data-contract namespace. Instances arrive as items of
 * ArrayOfDeviceSetting when a GetAllDeviceSettings reply is parsed.
 */
package app.devicesettings;

import app.services.trust.SoapComplexType;

import org.ksoap2.serialization.PropertyInfo;

import java.util.Hashtable;

public class DeviceSetting extends SoapComplexType
{
    /** The name of this setting. */
    public String name;
    /** The value of this setting. */
    public String value;

    public DeviceSetting()
    {
        // Unlike the clientvalidation types, this passes a namespace to the base constructor as
        // well as the type name.
        super("http://schemas.datacontract.org/2004/07/Vendor.Interfaces.DeviceSettings", "DeviceSetting");
    }

    @Override
    public int getPropertyCount()
    {
        return 2;
    }

    @Override
    public void getPropertyInfo(int propertyIndex, Hashtable typetable, PropertyInfo pInfo)
    {
        switch (propertyIndex)
        {
            case 0:
                // Both child elements repeat the type's own namespace, so the element and its
                // children share it.
                pInfo.namespace = "http://schemas.datacontract.org/2004/07/Vendor.Interfaces.DeviceSettings";
                pInfo.name = "Name";
                pInfo.type = PropertyInfo.STRING_CLASS;
                break;
            case 1:
                pInfo.namespace = "http://schemas.datacontract.org/2004/07/Vendor.Interfaces.DeviceSettings";
                pInfo.name = "Value";
                pInfo.type = PropertyInfo.STRING_CLASS;
                break;
            default:
                throw new IndexOutOfBoundsException();
        }
    }

    @Override
    public Object getProperty(int propertyIndex)
    {
        switch (propertyIndex)
        {
            case 0:
                return this.name;
            case 1:
                return this.value;
            default:
                throw new IndexOutOfBoundsException();
        }
    }

    @Override
    public void setProperty(int propertyIndex, Object obj)
    {
        switch (propertyIndex)
        {
            case 0:
                // A null incoming value is stored as an empty string, so a setting parsed without
                // a value reads "" rather than null.
                this.name = obj != null ? (String) obj : "";
                break;
            case 1:
                this.value = obj != null ? (String) obj : "";
                break;
            default:
                throw new IndexOutOfBoundsException();
        }
    }
}
