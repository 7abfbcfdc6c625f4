/*
 * Supplies notification text for a failed resource download. TaskResourceStore passes an already
 * formatted failure message here, not a bare name, so getMessage returns that full text. The title
 * and the ticker text share one localized string.
 */
package app.task;

import android.content.Context;

import app.resources2.StringIds;
import app.notifications.Notification;

public class ResourceFailedNotification extends Notification {
    public String resourceName;

    public ResourceFailedNotification(Context context, String resourceName) {
        super(context);
        this.resourceName = resourceName;
    }

    @Override
    public String getMessage() {
        return this.resourceName;
    }

    @Override
    public String getTitle() { return this.getString(StringIds.business_download_task_resource_failed_notification);}

    @Override
    public String getTickerText() {
        return this.getString(StringIds.business_download_task_resource_failed_notification);
    }
}
