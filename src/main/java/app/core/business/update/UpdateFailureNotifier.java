/*
 * Supplies the title, text and ticker line of the notice for a failed reference data update, each
 * looked up from a fixed string resource through the base class's getString with no format
 * arguments.
 */
package app.core.business.update;

import android.content.Context;

import app.notifications.Notification;
import app.resources2.StringIds;

/**
 * The notice shown when a reference data update ends in failure.
 */
public class UpdateFailureNotifier extends Notification
{
    public UpdateFailureNotifier(Context context)
    {
        super(context);
    }

    @Override
    public String getTitle()
    {
        return this.getString(StringIds.business_ref_updated_failed_content_title);
    }

    @Override
    public String getMessage()
    {
        return this.getString(StringIds.business_ref_updated_failed_content_text);
    }

    @Override
    public String getTickerText()
    {
        return this.getString(StringIds.business_ref_updated_failed_ticker_text);
    }
}
