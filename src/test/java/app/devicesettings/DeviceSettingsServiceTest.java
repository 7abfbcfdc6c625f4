package app.devicesettings;

import static org.junit.Assert.assertEquals;

import app.services.trust.StubServerRule;

import java.util.LinkedHashMap;
import java.util.Map;

import org.junit.ClassRule;
import org.junit.Test;

public class DeviceSettingsServiceTest
{
    @ClassRule
    public static final StubServerRule office = new StubServerRule();

    @Test
    public void allSettingsAreRead() throws Exception
    {
        office.server.office.addUser("jo", "Secret123");
        office.server.office.deviceSettings.put("SyncIntervalMinutes", "5");
        DeviceSettingsService service = new DeviceSettingsService(office.url("Device Settings"), false, "jo", office.signIn("jo", "Secret123"));

        Map<String, String> settings = new LinkedHashMap<>();
        for (DeviceSetting setting : service.getAllDeviceSettings())
        {
            settings.put(setting.name, setting.value);
        }
        assertEquals(office.server.office.deviceSettings, settings);
    }
}
