package app.resources2;

import app.sync.notification.NotificationInfo;

/**
 * A handler of one type of notification, kept by NotificationManager2 under the type's name.
 */
public interface ComplexType
{
    void execute(NotificationInfo notification);
}
