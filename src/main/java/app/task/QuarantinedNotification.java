/*
 * Supplies notification text for a quarantined task: the message is the stored task name, while
 * the title and the ticker text both read one localized string through getString on each call.
 */
package app.task;

import android.content.Context;

import app.resources2.StringIds;
import app.notifications.Notification;

public class QuarantinedNotification extends Notification {
    public String taskName;

    public QuarantinedNotification(Context context, String taskName) {
        super(context);
        this.taskName = taskName;
    }

    @Override
    public String getMessage() {
        return this.taskName;
    }

    @Override
    public String getTitle() { return this.getString(StringIds.business_load_task_quarantined_notification); }

    @Override
    public String getTickerText() {
        return this.getString(StringIds.business_load_task_quarantined_notification);
    }
}
