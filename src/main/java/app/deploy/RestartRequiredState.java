/*
 * Terminal step that ends the run with status RequiresRestart and the localized files-in-use
 * message; its name comes from the awaiting-restart resource string.
 */
package app.deploy;

import app.dialog.BaseApplication;
import app.resources2.StringIds;

public class RestartRequiredState extends TerminalState
{
	@Override
	public void applyResult(UpdateResult result)
	{
		result.status = UpdateStatus.RequiresRestart;
		result.message = BaseApplication.appContext.getString(StringIds.business_files_in_use);
	}

	@Override
	public String getName()
	{
		return BaseApplication.appContext.getString(StringIds.business_awaiting_restart);
	}
}
