/*
 * Holds a Context and resolves string resources through it, while each subclass supplies the
 * title, message and ticker text that make up one notification.
 */
package app.notifications;

import android.content.Context;

/**
 * The text of a status-bar notification; AppFiles.showNotification posts it.
 */
public abstract class Notification {
    public final Context context;

    public Notification(Context context) {
        this.context = context;
    }

    public String getString(int resId, Object... formatArgs) {
        return this.context.getString(resId, formatArgs);
    }

    public abstract String getTitle();

    public abstract String getMessage();

    public abstract String getTickerText();
}
