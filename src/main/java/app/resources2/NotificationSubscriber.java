/*
 * Base for notification subscribers. Constructing one registers it under its subscription name in
 * the shared NotificationManager2. publish sends an acknowledgement for a received notification to
 * the server through CommsScheduler.
 */
package app.resources2;

import app.sync.notification.NotificationInfo;
import app.task.requests.AcknowledgeNotificationRequest;
import app.task.requests.CommsScheduler;

public abstract class NotificationSubscriber implements ComplexType
{
    /**
     * Requires NotificationManager2.initialize to have run, since instance is read directly. A
     * duplicate name throws IllegalArgumentException and leaves the first subscriber registered.
     */
    public NotificationSubscriber(String subscriptionName)
    {
        // Registers this subscriber with the notification manager.
        NotificationManager2 notificationManager = NotificationManager2.instance;

        if( ! notificationManager.subscribers.containsKey(subscriptionName) )
        {
            notificationManager.subscribers.put(subscriptionName, this);
        }
        else
        {
            throw new IllegalArgumentException(
                    String.format(
                            "A subscriber for notifications of type '%s' has already been added",
                            subscriptionName));
        }
    }

    public static void publish(NotificationInfo notification)
    {
        AcknowledgeNotificationRequest request =
                new AcknowledgeNotificationRequest(notification);

        CommsScheduler.Instance.send(request);
    }
}
