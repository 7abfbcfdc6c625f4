/*
 * Fetches every device setting from the GetAllDeviceSettings operation. It sends an empty request
 * built by the ServiceClient base and registers the response and array mappings. It then invokes
 * with a fixed action URI and unwraps the parsed list.
 */
package app.devicesettings;

import app.services.trust.ComplexRequest;
import app.services.trust.ServiceClient;
import app.services.trust.SoapMessage;

import com.renvaro.services.InvalidResultException;

import java.net.URL;
import java.util.ArrayList;
import java.util.List;

public class DeviceSettingsService extends ServiceClient
{
    public DeviceSettingsService(URL url, boolean b, String vaAddress, String iaAddress)
    {
        super(url, b, vaAddress, iaAddress);
    }

    /**
     * Gets a list of all Device Settings.
     * @return The list of Device Settings available
     * @throws InvalidResultException if the response body is not of the expected type
     */
    public List<DeviceSetting> getAllDeviceSettings() throws InvalidResultException
    {
        GetAllDeviceSettingsRequest request = new GetAllDeviceSettingsRequest();

        SoapMessage message = this.buildRequest(request, true);
        // Registration must come before invoke so the parser can build
        // GetAllDeviceSettingsResponse and its ArrayOfDeviceSetting result.
        GetAllDeviceSettingsResponse.registerTypes(message);

        ComplexRequest body = null;

        try
        {
            String soapAction = "http://tempuri.org/IDeviceSettingsService/GetAllDeviceSettings";
            invoke(message, soapAction);

            if (message.bodyIn != null)
            {
                body = (ComplexRequest) message.bodyIn;
            }
        }
        catch (ClassCastException e)
        {
            throw new InvalidResultException(e);
        }

        // Null when the reply had no body; in that case this method returns null rather than a
        // list.
        GetAllDeviceSettingsResponse GetAllDeviceSettingsResponse = (GetAllDeviceSettingsResponse) body;

        List<DeviceSetting> list = null;

        if (GetAllDeviceSettingsResponse != null)
        {
            // Substitutes an empty list, so callers get zero items rather than null when a reply
            // holds no settings.
            if (GetAllDeviceSettingsResponse.deviceSettings == null)
            {
                GetAllDeviceSettingsResponse.deviceSettings = new ArrayList<>();
            }

            list = GetAllDeviceSettingsResponse.deviceSettings;
        }

        return list;
    }
}
