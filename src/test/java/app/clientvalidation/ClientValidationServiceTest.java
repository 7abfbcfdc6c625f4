package app.clientvalidation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import app.services.trust.StubServerRule;

import org.junit.ClassRule;
import org.junit.Test;

public class ClientValidationServiceTest
{
    @ClassRule
    public static final StubServerRule office = new StubServerRule();

    @Test
    public void outdatedVersionIsRefused() throws Exception
    {
        String updateUrl = office.server.office.clientVersions.get("Android").updateUrl;
        ClientDetails details = new ClientDetails();
        details.clientOperatingSystem = ClientOperatingSystem.Android;
        details.osVersion = "14";
        details.deviceName = "Pixel";
        details.version = new Version(0, 9, 0, 0);

        ClientValidationResult result = new ClientValidationService(office.url("Client Validation"), false, "", "").checkClientDetails(details);

        assertFalse(result.validationSucceeded);
        assertEquals(updateUrl, result.updateUrl);
    }
}
