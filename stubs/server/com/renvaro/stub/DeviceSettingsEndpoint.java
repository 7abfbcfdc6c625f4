// Stand-in server for the back office: part of the stub SOAP server used by tests and the start
// command in place of the real back-office services. It is not part of the app.
package com.renvaro.stub;

import java.util.Map;

/**
 * IDeviceSettingsService: GetAllDeviceSettings lists the settings of backoffice.xml.
 */
public class DeviceSettingsEndpoint extends Endpoint
{
    public DeviceSettingsEndpoint(StubServer server)
    {
        super(server, "Device Settings", TEMPURI, "IDeviceSettingsService");
    }

    @Override
    public XmlNode handle(SoapCall call)
    {
        if (!"GetAllDeviceSettings".equals(call.operationName()))
        {
            return null;
        }
        XmlNode response = response(call);
        XmlNode result = response.add("GetAllDeviceSettingsResult");
        for (Map.Entry<String, String> setting : office.deviceSettings.entrySet())
        {
            result.add(DEVICE_SETTINGS, "DeviceSetting").value("Name", setting.getKey()).value("Value", setting.getValue());
        }
        return response;
    }
}
