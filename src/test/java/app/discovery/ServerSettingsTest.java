/*
 * Each test starts the app against the stub back office through TaskTestSupport and stops it
 * afterwards, signed out again. The test seeds two device settings at the office, signs the tenant
 * in, and then polls the app's SettingsStore until the pushed values arrive.
 */
package app.discovery;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import app.task.TaskTestSupport;

import com.renvaro.stub.StubServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Signing in fetches the back office's device settings; the app takes the auto log out settings
 * from them, locked against local change, and leaves the others.
 */
@RunWith(RobolectricTestRunner.class)
public class ServerSettingsTest
{
    private StubServer server;

    @Before
    public void setUp() throws Exception
    {
        server = TaskTestSupport.startUp();
    }

    @After
    public void tearDown()
    {
        TaskTestSupport.shutDown(server);
    }

    @Test
    public void signingInAppliesTheAutoLogOutSettings() throws Exception
    {
        server.office.deviceSettings.put("Enable Auto Log Out", "true");
        server.office.deviceSettings.put("Minimum Auto Log Out Period", "15");
        TaskTestSupport.signIn("tenant", "Tenant123");

        SettingsStore settings = SettingsStore.getInstance();
        // The settings land after sign-in returns, so the test runs the main looper until the
        // period reads 15; the other checks run only once that holds.
        TaskTestSupport.waitFor("settings applied", () -> settings.getInt("Minimum Auto Log Out Period", 0) == 15);
        assertTrue(settings.getBoolean("Enable Auto Log Out", false));
        assertTrue(settings.lockedKeys.contains("Enable Auto Log Out"));
        // SyncIntervalMinutes was not seeded at the office and is expected to read as empty, so
        // sign-in wrote nothing beyond what the office sent.
        assertEquals("", settings.getString("SyncIntervalMinutes"));
    }
}
