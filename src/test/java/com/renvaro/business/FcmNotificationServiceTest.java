package com.renvaro.business;

import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Bundle;

import app.messaging.MessageManager;
import app.task.TaskTestSupport;

import com.google.firebase.messaging.RemoteMessage;
import com.renvaro.stub.BackOffice;
import com.renvaro.stub.StubServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * A pushed "Message" notification for the signed-in user reaches its subscriber, which fetches the
 * new message, shows it in the status bar and acknowledges the notification.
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
        BackOffice.Notification notification = server.office.notificationsOf("tenant").stream()
                .filter(n -> n.subject.equals(message.id)).findFirst().get();

        Bundle data = new Bundle();
        data.putString("Id", notification.id.toString());
        data.putString("Type", "Message");
        data.putString("UserName", "tenant");
        Robolectric.buildService(FcmNotificationService.class).create().get().onMessageReceived(new RemoteMessage(data));

        TaskTestSupport.waitFor("message fetched", () -> MessageManager.Instance.messages != null
                && MessageManager.Instance.messages.containsKey(message.id)
                && "Bin collection".equals(MessageManager.Instance.messages.get(message.id).subject));
        TaskTestSupport.waitFor("notification acknowledged", () -> notification.acknowledged);
        NotificationManager shown = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
        TaskTestSupport.waitFor("status bar notice", () -> shadowOf(shown).getAllNotifications().stream()
                .anyMatch(n -> "Bin collection".equals(String.valueOf(n.extras.getCharSequence(Notification.EXTRA_TEXT)))));
    }
}
