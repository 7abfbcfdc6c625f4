package app.devicesettings;

import app.services.trust.SoapComplexType;

import h.d.a.c.g_2;

import java.util.Hashtable;

public class DeviceSetting extends SoapComplexType
{
    /** The name of this setting. */
    public String name;
    /** The value of this setting. */
    public String value;

    /**
     * Both indexed fields use this same namespace.
     */
    public DeviceSetting()
    {
        super("http://schemas.datacontract.org/2004/07/Vendor.Interfaces.DeviceSettings", "DeviceSetting");
    }

    /**
     * Two indexed fields: 0 for name and 1 for value. Other indices throw
     * IndexOutOfBoundsException.
     */
    @Override
    public int c()
    {
        return 2;
    }

    @Override
    public void a(int propertyIndex, Hashtable typetable, g_2 pInfo)
    {
        switch (propertyIndex)
        {
            case 0:
                pInfo.c = "http://schemas.datacontract.org/2004/07/Vendor.Interfaces.DeviceSettings";
                pInfo.b = "Name";
                pInfo.f = g_2.j;
                break;
            case 1:
                pInfo.c = "http://schemas.datacontract.org/2004/07/Vendor.Interfaces.DeviceSettings";
                pInfo.b = "Value";
                pInfo.f = g_2.j;
                break;
            default:
                throw new IndexOutOfBoundsException();
        }
    }

    @Override
    public Object b(int propertyIndex)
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
    public void a(int propertyIndex, Object obj)
    {
        switch (propertyIndex)
        {
            // Null becomes an empty string, so fields set through here are never null. A freshly
            // built instance still holds null until set. A non-String throws ClassCastException.
            case 0:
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
