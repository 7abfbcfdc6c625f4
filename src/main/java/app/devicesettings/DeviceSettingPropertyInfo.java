/*
 * Describes where a device-setting array appears in a message. The caller supplies the namespace
 * and name of the containing element, while the array class, item class, item name and item
 * namespace are fixed. GetAllDeviceSettingsResponse passes one instance to addMapping so that the
 * result element is parsed as ArrayOfDeviceSetting.
 */
package app.devicesettings;

import app.services.trust.SoapArrayInfo;
import app.services.trust.SoapArrayType;

public class DeviceSettingPropertyInfo extends SoapArrayInfo<DeviceSetting>
{
    public final String namespace;
    public final String elementName;

    public DeviceSettingPropertyInfo(String namespace, String elementName)
    {
        this.namespace = namespace;
        this.elementName = elementName;
    }

    @Override
    public String getName()
    {
        return this.elementName;
    }

    @Override
    public String getNamespace()
    {
        return this.namespace;
    }

    @Override
    public Class<? extends SoapArrayType<DeviceSetting>> getArrayType()
    {
        return ArrayOfDeviceSetting.class;
    }

    @Override
    public Class<DeviceSetting> getItemType()
    {
        return DeviceSetting.class;
    }

    @Override
    public String getItemName()
    {
        return "DeviceSetting";
    }

    @Override
    public String getItemNamespace()
    {
        return "http://schemas.datacontract.org/2004/07/Vendor.Interfaces.DeviceSettings";
    }
}
