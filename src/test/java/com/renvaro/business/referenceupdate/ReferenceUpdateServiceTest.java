/*
 * Each test puts files into the stub back office's reference data under "Resource" and signs in.
 * It then polls the resources directory until the file is there and compares its bytes with what
 * was put in. The last test skips the server and drives CommsErrorState directly against the
 * RemoteConnectionState singleton. That test switches the connection state from the test thread
 * while accept blocks on another thread.
 */
package com.renvaro.business.referenceupdate;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import app.deploy.CommsErrorState;
import app.deploy.FailedResult;
import app.deploy.ReferenceUpdater;
import app.dialog.BaseApplication;
import app.logging.ResourceFileManager;
import app.resources2.ConnectionState;
import app.resources2.RemoteConnectionState;
import app.task.TaskTestSupport;

import com.renvaro.selfservice.Application;
import com.renvaro.stub.StubServer;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Random;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Signing in starts the reference update, which fetches the back office's new files (small ones in
 * one archive, large ones in blocks) and deploys them into the app's resources.
 */
@RunWith(RobolectricTestRunner.class)
public class ReferenceUpdateServiceTest
{
    /**
     * A fresh stub server for each test, started in setUp and stopped in tearDown; tests reach its
     * back office through server.office.
     */
    private StubServer server;

    @Before
    public void setUp() throws Exception
    {
        // Runs before each test body, so server.office exists before a test writes reference data
        // into it or signs in.
        server = TaskTestSupport.startUp();
    }

    @After
    public void tearDown()
    {
        // JUnit runs @After even when the test failed, so the server is stopped after every test.
        TaskTestSupport.shutDown(server);
    }

    @Test
    public void signingInDeploysTheServersFiles() throws Exception
    {
        server.office.referenceData.put("Resource", "Notice.00000003.txt", "Office closed on Friday.".getBytes(StandardCharsets.UTF_8));
        TaskTestSupport.signIn("tenant", "Tenant123");

        File notice = new File(ResourceFileManager.getResourcesDir(), "Notice.00000003.txt");
        // The file appears only after signIn has returned, so the test polls for it before reading
        // its content.
        TaskTestSupport.waitFor("file deployed", notice::isFile);
        assertEquals("Office closed on Friday.", new String(Files.readAllBytes(notice.toPath()), StandardCharsets.UTF_8));
    }

    @Test
    public void aLargeFileComesInBlocks() throws Exception
    {
        // 300000 random bytes from a fixed seed (7) give the same data on every run, and any block
        // lost, repeated or misplaced changes the bytes.
        byte[] data = new byte[300000];
        new Random(7).nextBytes(data);
        server.office.referenceData.put("Resource", "Plan.00000001.bin", data);
        TaskTestSupport.signIn("tenant", "Tenant123");

        File plan = new File(ResourceFileManager.getResourcesDir(), "Plan.00000001.bin");
        TaskTestSupport.waitFor("file deployed", plan::isFile);
        // The whole array is compared, so a single wrong block fails the test.
        assertArrayEquals(data, Files.readAllBytes(plan.toPath()));
    }

    @Test
    public void aNewVersionReplacesTheOldOne() throws Exception
    {
        server.office.referenceData.put("Resource", "Hours.00000001.txt", "9 to 5".getBytes(StandardCharsets.UTF_8));
        TaskTestSupport.signIn("tenant", "Tenant123");
        File first = new File(ResourceFileManager.getResourcesDir(), "Hours.00000001.txt");
        TaskTestSupport.waitFor("first version deployed", first::isFile);

        server.office.referenceData.put("Resource", "Hours.00000002.txt", "8 to 6".getBytes(StandardCharsets.UTF_8));
        // The update started by the sign-in has already deployed the first version, so a second
        // update is started directly.
        Application.referenceUpdateService.startUpdate();
        File second = new File(ResourceFileManager.getResourcesDir(), "Hours.00000002.txt");
        // Both conditions must hold: a deploy that added the second version but left the first
        // would time out here.
        TaskTestSupport.waitFor("second version deployed", () -> second.isFile() && !first.exists());
    }

    @Test
    public void aStaleArchivePartIsDownloadedAgain() throws Exception
    {
        // a larger archive of an earlier update was downloaded in full, but not unpacked
        File part = new File(new File(BaseApplication.getDataDirectory(), "ArchiveDownload"), "archive.part");
        // Creates the download directory first, since Files.write does not create missing parent
        // directories.
        part.getParentFile().mkdirs();
        // The leftover part holds 400000 zero bytes, more than the two 90000-byte files together
        // (180000), so its content can never match the fresh data.
        Files.write(part.toPath(), new byte[400000]);
        byte[] data = new byte[90000];
        new Random(11).nextBytes(data);
        // The same bytes go under two names; only Road is checked below.
        server.office.referenceData.put("Resource", "Street.00000001.bin", data);
        server.office.referenceData.put("Resource", "Road.00000001.bin", data);
        TaskTestSupport.signIn("tenant", "Tenant123");
        Application.referenceUpdateService.startUpdate();

        File road = new File(ResourceFileManager.getResourcesDir(), "Road.00000001.bin");
        TaskTestSupport.waitFor("file deployed", road::isFile);
        // Road must hold the fresh random bytes, not zeros taken from the stale part.
        assertArrayEquals(data, Files.readAllBytes(road.toPath()));
    }

    /** An update that fails again while the connection is still down waits for it again, rather than retrying at once. */
    @Test
    public void aSecondFailureOfflineWaitsForTheConnection() throws Exception
    {
        RemoteConnectionState connection = RemoteConnectionState.getInstance();
        // Starting Offline makes the first accept wait for the connection.
        connection.setConnectionState(ConnectionState.Offline);
        ReferenceUpdater updater = new ReferenceUpdater(null);
        CommsErrorState waiting = new CommsErrorState(new FailedResult("retry", null));

        // accept blocks while waiting, so it runs on its own thread and the test thread can change
        // the connection state.
        Thread first = new Thread(() -> waiting.accept(updater));
        first.start();
        // The state is changed only once the waiting state is registered as a listener; a change
        // made earlier could reach no one.
        TaskTestSupport.waitFor("first wait", () -> connection.listenerDispatcher.listeners.contains(waiting));
        // Connecting, not Online: leaving Offline is enough to release the wait, as the assertion
        // below checks.
        connection.setConnectionState(ConnectionState.Connecting);
        // The join is bounded to 5000 ms, so a wait that never ends fails the assertion instead of
        // hanging the test.
        first.join(5000);
        assertFalse(first.isAlive());

        connection.setConnectionState(ConnectionState.Offline);
        Thread second = new Thread(() -> waiting.accept(updater));
        second.start();
        // After 500 ms the second thread must still be alive, which shows the same instance waited
        // again instead of returning at once.
        second.join(500);
        assertTrue("the second visit waits", second.isAlive());
        // close releases the waiting thread, so it has ended by the time tearDown runs.
        waiting.close();
        second.join(5000);
    }
}
