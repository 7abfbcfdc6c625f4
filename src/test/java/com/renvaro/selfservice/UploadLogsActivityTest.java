package com.renvaro.selfservice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;

import app.logging.FileLogger;
import app.services.logging.LogSeverity;
import app.task.TaskTestSupport;

import com.renvaro.selfservice.b3living.R;
import com.renvaro.stub.BackOffice;
import com.renvaro.stub.StubServer;

import java.nio.charset.StandardCharsets;
import java.util.UUID;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;

/**
 * Opening the upload screen (from the launch screen's menu) archives the current log and sends it
 * to the back office's Logging service under the signed-in user, then closes; when the upload
 * fails it stays open with retry.
 */
@RunWith(RobolectricTestRunner.class)
public class UploadLogsActivityTest
{
    private StubServer server;

    @Before
    public void setUp() throws Exception
    {
        server = TaskTestSupport.startUp();
        TaskTestSupport.signIn("tenant", "Tenant123");
    }

    @After
    public void tearDown()
    {
        TaskTestSupport.shutDown(server);
    }

    @Test
    public void uploadsTheLogAndCloses() throws Exception
    {
        String line = "boiler check " + UUID.randomUUID();
        FileLogger.log("Test", LogSeverity.Error, line);

        LaunchScreenActivity launch = Robolectric.buildActivity(LaunchScreenActivity.class).setup().get();
        launch.onOptionsItemSelected(new RoboMenuItem(R.id.launch_menu_send_logs));
        UploadLogsActivity activity = Robolectric.buildActivity(UploadLogsActivity.class, shadowOf(launch).getNextStartedActivity()).setup().get();
        TaskTestSupport.waitFor("upload finished", activity::isFinishing);

        BackOffice.LogUpload upload = server.office.logUploads().stream().filter(u -> TaskTestSupport.gunzip(u.data).contains(line)).findFirst().orElse(null);
        assertTrue("log uploaded", upload != null);
        assertEquals("tenant", upload.user);
    }

    @Test
    public void offersRetryWhenTheUploadFails() throws Exception
    {
        FileLogger.log("Test", LogSeverity.Error, "no logging service");
        // the office offers no Logging service; closing it would cut off the sign-in's queued requests
        server.office.disabledServices.add("Logging");

        UploadLogsActivity activity = Robolectric.buildActivity(UploadLogsActivity.class).setup().get();
        View retry = activity.findViewById(R.id.retry);
        TaskTestSupport.waitFor("retry offered", () -> retry.getVisibility() == View.VISIBLE);
        assertFalse(activity.isFinishing());
    }

    /** An exception that the program's thread does not catch uploads the log archive, under the user and environment. */
    @Test
    public void aCrashUploadsTheLog() throws Exception
    {
        String line = "before the crash " + UUID.randomUUID();
        FileLogger.log("Test", LogSeverity.Error, line);
        // the platform's handler of last resort, which the program hands the crash on to
        ((Application) RuntimeEnvironment.getApplication()).defaultExceptionHandler = (thread, error) -> { };

        Thread crashing = new Thread(() -> { throw new IllegalStateException("crash"); });
        crashing.start();
        crashing.join();

        TaskTestSupport.waitFor("log uploaded", () -> server.office.logUploads().stream()
                .anyMatch(u -> new String(u.data, StandardCharsets.UTF_8).contains(line)));
        BackOffice.LogUpload upload = server.office.logUploads().stream()
                .filter(u -> new String(u.data, StandardCharsets.UTF_8).contains(line)).findFirst().get();
        assertEquals("tenant", upload.user);
        assertEquals(server.office.environments.iterator().next(), upload.environment);
    }
}
