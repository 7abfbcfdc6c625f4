package app.notifications;

import android.content.Context;

import app.messaging2.UserMessage;

/**
 * Shown for a newly downloaded message that is still unread: the sender as title and the subject
 * as text.
 */
public class MessageNotification extends Notification
{
    public final UserMessage message;

    public MessageNotification(Context context, UserMessage message)
    {
        super(context);
        this.message = message;
    }

    @Override
    public String getTitle()
    {
        return this.message.from;
    }

    @Override
    public String getMessage()
    {
        return this.message.subject;
    }

    @Override
    public String getTickerText()
    {
        return this.message.subject;
    }
}
