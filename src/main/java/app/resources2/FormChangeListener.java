/*
 * Callback for a form change, carrying the notification that reported it.
 */
package app.resources2;

import app.sync.notification.NotificationInfo;

public interface FormChangeListener {

    void onFormChanged(NotificationInfo notificationInfo);

}
