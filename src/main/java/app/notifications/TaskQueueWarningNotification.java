package app.notifications;

import android.content.Context;

import app.resources2.StringIds;

/**
 * Shown when a task queue run brings only some of its updates; the message is the error.
 */
public class TaskQueueWarningNotification extends Notification
{
    public String message;

    public TaskQueueWarningNotification(Context context, String message)
    {
        super(context);
        this.message = message;
    }

    @Override
    public String getMessage()
    {
        return this.message;
    }

    @Override
    public String getTitle()
    {
        return this.getString(StringIds.business_task_update_partial_success_title);
    }

    @Override
    public String getTickerText()
    {
        return this.getString(StringIds.business_task_update_partial_success_ticker);
    }
}
