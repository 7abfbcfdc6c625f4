/*
 * Names the SOAP array of device settings for the SoapArrayType base. Each item is a DeviceSetting
 * element in the DeviceSettings data-contract namespace, built as the DeviceSetting class.
 */
package app.devicesettings;

import app.services.trust.SoapArrayType;
import app.services.trust.SoapComplexType;

public class ArrayOfDeviceSetting extends SoapArrayType<DeviceSetting>
{
    public ArrayOfDeviceSetting()
    {
        super("ArrayOfDeviceSetting");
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

    @Override
    public Class<? extends SoapComplexType> getItemType()
    {
        return DeviceSetting.class;
    }
}
