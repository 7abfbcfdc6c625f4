/*
 * Terminal step that ends the run with status Cancelled and a localized cancellation message; its
 * display name also comes from app resources.
 */
package app.deploy;

import app.dialog.BaseApplication;
import app.resources2.StringIds;

public class CancelledState extends TerminalState
{
	@Override
	public void applyResult(UpdateResult result)
	{
		result.status = UpdateStatus.Cancelled;
		result.message = BaseApplication.appContext.getString(StringIds.business_update_cancelled);
	}

	@Override
	public String getName()
	{
		return BaseApplication.appContext.getString(StringIds.business_cancelled);
	}
}
