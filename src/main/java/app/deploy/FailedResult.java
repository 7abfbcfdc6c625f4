/*
 * Terminal state for a failed update: it holds a message and cause and copies both into an
 * UpdateResult whose status it sets to Failed.
 */
package app.deploy;

import app.dialog.BaseApplication;
import app.resources2.StringIds;

public class FailedResult extends TerminalState
{
    public String message;

    /**
     * The int form treats its argument as a string resource id and resolves it at once through the
     * application context.
     */
    public FailedResult(int message, Throwable cause)
    {
        this.cause = cause;
        this.message = BaseApplication.appContext.getString(message);
    }

    public FailedResult(String message, Throwable cause)
    {
        this.cause = cause;
        this.message = message;
    }
    
    @Override
    public void applyResult(UpdateResult result)
    {
 	    result.status = UpdateStatus.Failed;
        result.cause = this.cause;
        result.message = this.message;        
    }

    @Override
    public String getName()
    {
        return BaseApplication.appContext.getString(StringIds.business_failed);
    }
}
