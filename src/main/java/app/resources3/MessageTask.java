/*
 * Notification subscriber created with the name "Message". On each notification it calls
 * synchronise on the shared MessageManager instance and then publishes the same notification.
 */
package app.resources3;

import app.messaging.MessageManager;
import app.resources2.NotificationSubscriber;
import app.sync.notification.NotificationInfo;

public class MessageTask extends NotificationSubscriber {
    public MessageTask()
    {
        super("Message");
    }

    @Override
    public void execute(NotificationInfo notification)
    {
        MessageManager.Instance.synchronise();
        publish(notification);
    }
}
