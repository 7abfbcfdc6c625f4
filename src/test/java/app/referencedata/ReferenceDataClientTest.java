package app.referencedata;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import app.services.trust.StubServerRule;

import java.util.ArrayList;
import java.util.List;

import org.junit.ClassRule;
import org.junit.Test;

public class ReferenceDataClientTest
{
    @ClassRule
    public static final StubServerRule office = new StubServerRule();

    @Test
    public void filesMissingOnTheDeviceAreAddedThenUpToDate() throws Exception
    {
        office.server.office.addUser("jo", "Secret123");
        ReferenceDataClient client = new ReferenceDataClient(office.url("Reference Data"), false, "jo", office.signIn("jo", "Secret123"));

        List<ManifestItem> updates = client.getReferenceUpdates("Android", new ArrayList<ReferenceUpdateFile>());
        assertFalse(updates.isEmpty());
        List<ReferenceUpdateFile> onDevice = new ArrayList<>();
        for (ManifestItem item : updates)
        {
            assertEquals(UpdateAction.Add, item.action);
            ReferenceUpdateFile file = new ReferenceUpdateFile();
            file.fileName = item.name;
            file.fileType = item.fileType;
            file.version = item.version;
            onDevice.add(file);
        }

        assertTrue(client.getReferenceUpdates("Android", onDevice).isEmpty());
    }
}
