/*
 * Each test starts the app against the stub office and signs the tenant in. It then hands
 * FcmNotificationService a RemoteMessage, built by TaskTestSupport with an id, type and user name,
 * as the push service would. The work a notification triggers is checked by polling both the
 * office and the app. Teardown also clears MessageManager's static messages and directory so they
 * do not carry into the next test.
 */
package com.renvaro.business;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;

import app.logging.FileLogger;
import app.messaging.MessageManager;
import app.resources2.NotificationManager2;
import app.services.logging.LogSeverity;
import app.sync.notification.NotificationInfo;
import app.task.TaskTestSupport;

import com.renvaro.stub.BackOffice;
import com.renvaro.stub.StubServer;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * A pushed "Message" notification for the signed-in user reaches its subscriber, which fetches the
 * new message, shows it in the status bar and acknowledges the notification; a "RequestLog" one has
 * the log uploaded. A notification for another user is not passed on.
 */
@RunWith(RobolectricTestRunner.class)
public class FcmNotificationServiceTest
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
        MessageManager.Instance.messages = null;
        MessageManager.directory = null;
    }

    @Test
    public void messageNotificationSynchronisesMessagesAndIsAcknowledged() throws Exception
    {
        BackOffice.Message message = server.office.addMessage("tenant", "Housing office", "Bin collection", "Bins go out on Tuesday.");
        // Adding the message makes the office create a notification whose subject is the message
        // id. The test finds it to get the id to push and the flag to watch.
        BackOffice.Notification notification = server.office.notificationsOf("tenant").stream()
                .filter(n -> n.subject.equals(message.id)).findFirst().get();

        // The service is built through Robolectric so its create lifecycle runs before the message
        // is delivered.
        Robolectric.buildService(FcmNotificationService.class).create().get().onMessageReceived(TaskTestSupport.notification(notification.id, "Message", "tenant"));

        // messages is null until first loaded, hence the null check before the lookup.
        TaskTestSupport.waitFor("message fetched", () -> MessageManager.Instance.messages != null
                && MessageManager.Instance.messages.containsKey(message.id)
                && "Bin collection".equals(MessageManager.Instance.messages.get(message.id).subject));
        TaskTestSupport.waitFor("notification acknowledged", () -> notification.acknowledged);
        NotificationManager shown = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
        // The status bar notice is matched by its text, read from the notification's extras,
        // equalling the message subject.
        TaskTestSupport.waitFor("status bar notice", () -> shadowOf(shown).getAllNotifications().stream()
                .anyMatch(n -> "Bin collection".equals(String.valueOf(n.extras.getCharSequence(Notification.EXTRA_TEXT)))));
    }

    /** A "RequestLog" push has the current log archived and uploaded to the back office under the user, and is acknowledged. */
    @Test
    public void logRequestUploadsTheLog() throws Exception
    {
        // A random line lets the upload check match this test's log entry rather than one left by
        // an earlier test.
        String line = "log request " + UUID.randomUUID();
        FileLogger.log("Test", LogSeverity.Error, line);
        // StubServer.push returns an id that the office's notifications map knows, so its
        // acknowledgement can be checked there afterwards.
        UUID id = StubServer.push("tenant", "RequestLog");
        Robolectric.buildService(FcmNotificationService.class).create().get().onMessageReceived(TaskTestSupport.notification(id, "RequestLog", "tenant"));

        // Uploads arrive gzip-compressed and are unpacked to search for the line.
        TaskTestSupport.waitFor("log uploaded", () -> server.office.logUploads().stream()
                .anyMatch(u -> "tenant".equals(u.user) && TaskTestSupport.gunzip(u.data).contains(line)));
        TaskTestSupport.waitFor("notification acknowledged", () -> server.office.notifications.get(id).acknowledged);
    }

    @Test
    public void onlyTheSignedInUsersNotificationsArePassedOn()
    {
        List<String> received = new ArrayList<>();
        // A probe subscriber under a made-up type records each user name it is handed. It is
        // removed in finally because NotificationManager2.instance outlives the test.
        NotificationManager2.instance.subscribers.put("Probe", (NotificationInfo info) -> received.add(info.userName));
        try
        {
            FcmNotificationService service = Robolectric.buildService(FcmNotificationService.class).create().get();
            service.onMessageReceived(TaskTestSupport.notification(UUID.randomUUID(), "Probe", "neighbour"));
            // TENANT differs from the signed-in tenant only in case, yet it is passed on while
            // neighbour is dropped. The match on user name therefore ignores case.
            service.onMessageReceived(TaskTestSupport.notification(UUID.randomUUID(), "Probe", "TENANT"));
            // This is asserted with no waiting, so the two notifications reach the probe within
            // onMessageReceived itself.
            assertEquals(List.of("TENANT"), received);
        }
        finally
        {
            NotificationManager2.instance.subscribers.remove("Probe");
        }
    }
}
