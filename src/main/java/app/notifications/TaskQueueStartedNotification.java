/*
 * Builds the new-tasks notice for a task queue run, with message, title and ticker each taken from
 * a fixed string resource through getString, so it keeps no state beyond the Context.
 */
package app.notifications;

import android.content.Context;

import app.resources2.StringIds;

/**
 * Shown when a task queue run brings new tasks.
 */
public class TaskQueueStartedNotification extends Notification
{
    public TaskQueueStartedNotification(Context context)
    {
        super(context);
    }

    @Override
    public String getMessage()
    {
        return this.getString(StringIds.business_new_tasks_received_text);
    }

    @Override
    public String getTitle()
    {
        return this.getString(StringIds.business_new_tasks_received_title);
    }

    @Override
    public String getTickerText()
    {
        return this.getString(StringIds.business_new_tasks_received_ticker);
    }
}
