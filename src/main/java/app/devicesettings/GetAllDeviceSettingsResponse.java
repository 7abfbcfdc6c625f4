/*
 * Receives a GetAllDeviceSettings reply and exposes its one property, the
 * GetAllDeviceSettingsResult array, as a List of DeviceSetting. registerTypes must run on a
 * message before invoke, so the parser maps the wrapper to this class and the result element to
 * ArrayOfDeviceSetting. Both getProperty and setProperty turn a missing list into an empty one.
 */
package app.devicesettings;

import app.services.trust.ComplexRequest;
import app.services.trust.SoapMessage;

import org.ksoap2.serialization.PropertyInfo;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

public class GetAllDeviceSettingsResponse extends ComplexRequest
{
    /**
     * Shared by every message registered here. It places the array under the
     * GetAllDeviceSettingsResult element.
     */
    public static final DeviceSettingPropertyInfo deviceSettingsInfo = 
            new DeviceSettingPropertyInfo("http://tempuri.org/", "GetAllDeviceSettingsResult");

    public List<DeviceSetting> deviceSettings;

    public GetAllDeviceSettingsResponse()
    {
        super("GetAllDeviceSettingsResponse");
    }

    @Override
    public int getPropertyCount()
    {
        return 1;
    }

    public static void registerTypes(SoapMessage message)
    {
        message.addMapping("http://tempuri.org/", "GetAllDeviceSettingsResponse", GetAllDeviceSettingsResponse.class, null);
        // Passes deviceSettingsInfo so that the array's item name, item namespace and item class
        // are known for this element.
        message.addMapping("http://tempuri.org/", "GetAllDeviceSettingsResult", ArrayOfDeviceSetting.class, deviceSettingsInfo);
    }

    @Override
    public Object getProperty(int i)
    {
        switch(i)
        {
            case 0:
                // Lazily creates an empty list, so this getter returns a list rather than null.
                if (this.deviceSettings == null)
                {
                    this.deviceSettings = new ArrayList<DeviceSetting>();
                }

                return this.deviceSettings;
            default:
                throw new IndexOutOfBoundsException();
        }
    }

    @Override
    public void getPropertyInfo(int i, Hashtable typetable, PropertyInfo pInfo)
    {
        switch(i)
        {
            case 0:
                pInfo.name = "GetAllDeviceSettingsResult";
                pInfo.type = ArrayOfDeviceSetting.class;
                break;
            default:
                throw new IndexOutOfBoundsException();
        }

    }

    @Override
    public void setProperty(int i, Object o)
    {
        switch(i)
        {
            case 0:
                if (o == null)
                {
                    this.deviceSettings = new ArrayList<DeviceSetting>();
                }
                else
                {
                    this.deviceSettings = (List<DeviceSetting>)o;
                }

                break;
            default:
                throw new IndexOutOfBoundsException();
        }

    }
}
