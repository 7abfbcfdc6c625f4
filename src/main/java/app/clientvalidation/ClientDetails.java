/*
 * Describes the calling device as a four-property SOAP complex type sent inside
 * CheckClientDetailsRequest: operating system, OS version, app version and device name. The index
 * order 0 to 3 fixes the element order on the wire, and it must match across getPropertyInfo,
 * getProperty and setProperty.
 */
package app.clientvalidation;

import app.services.trust.SoapComplexType;

import org.ksoap2.serialization.PropertyInfo;

import java.util.Hashtable;

public class ClientDetails extends SoapComplexType
{
    /**
     * Held as an enum but sent as a string; see index 0 in getProperty and setProperty.
     */
    public ClientOperatingSystem clientOperatingSystem;
    public String osVersion;
    public Version version;
    public String deviceName;

    public ClientDetails()
    {
        super("ClientDetails");
    }

    @Override
    public int getPropertyCount()
    {
        return 4;
    }

    @Override
    public void getPropertyInfo(int i, Hashtable typetable, PropertyInfo pInfo)
    {
        switch (i)
        {
            case 0:
                pInfo.name = "ClientOperatingSystem";
                // Declared as a string because getProperty converts the enum to its constant name.
                pInfo.type = PropertyInfo.STRING_CLASS;
                break;

            case 1:
                pInfo.name = "OsVersion";
                pInfo.type = PropertyInfo.STRING_CLASS;
                break;

            case 2:
                pInfo.name = "Version";
                pInfo.type = Version.class;
                break;

            case 3:
                pInfo.name = "DeviceName";
                pInfo.type = PropertyInfo.STRING_CLASS;
                break;
            default:
                throw new IndexOutOfBoundsException();
        }
    }

    @Override
    public Object getProperty(int i)
    {
        switch (i)
        {
            case 0:
                // Sends the constant name, so IOS becomes the text "IOS". This field must be set
                // before serializing, because name() is called on it.
                return clientOperatingSystem.name();

            case 1:
                return osVersion;

            case 2:
                return version;

            case 3:
                return deviceName;
            default:
                throw new IndexOutOfBoundsException();
        }
    }

    @Override
    public void setProperty(int i, Object o)
    {
        switch (i)
        {
            case 0:
                // valueOf needs the exact constant name: "IOS" maps back to IOS, but "ios" throws
                // IllegalArgumentException.
                clientOperatingSystem = ClientOperatingSystem.valueOf((String) o);
                break;

            case 1:
                osVersion = (String) o;
                break;

            case 2:
                version = (Version) o;
                break;

            case 3:
                deviceName = (String) o;
                break;

            default:
                throw new IndexOutOfBoundsException();
        }
    }
}
