package app.services.logging;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import app.services.trust.StubServerRule;

import com.renvaro.stub.BackOffice;

import org.junit.ClassRule;
import org.junit.Test;

public class LoggingServiceClientTest
{
    @ClassRule
    public static final StubServerRule office = new StubServerRule();

    @Test
    public void logDataIsUploaded() throws Exception
    {
        office.server.office.addUser("jo", "Secret123");
        byte[] log = {31, -117, 8, 0, 1, 2, 3};

        new LoggingServiceClient(office.url("Logging"), false, "jo", office.signIn("jo", "Secret123")).addMobileLogData("stub", "jo", log);

        BackOffice.LogUpload upload = office.server.office.logUploads.get(0);
        assertEquals("jo", upload.user);
        assertArrayEquals(log, upload.data);
    }
}
