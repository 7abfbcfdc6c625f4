/*
 * Builds the failure notice for a task queue run: title and ticker come from fixed string
 * resources, and the message is the error text given at construction.
 */
package app.notifications;

import android.content.Context;

import app.resources2.StringIds;

/**
 * Shown when a task queue run fails; the message is the error.
 */
public class TaskQueueErrorNotification extends Notification
{
    public String message;

    public TaskQueueErrorNotification(Context context, String message)
    {
        super(context);
        this.message = message;
    }

    @Override
    public String getMessage()
    {
        // Returned unchanged, so a null error gives a null message.
        return this.message;
    }

    @Override
    public String getTitle()
    {
        return this.getString(StringIds.business_task_update_failed_title);
    }

    @Override
    public String getTickerText()
    {
        return this.getString(StringIds.business_task_update_failed_ticker);
    }
}
