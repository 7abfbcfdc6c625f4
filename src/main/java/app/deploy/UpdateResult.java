package app.deploy;

import app.logging.FileLogger;
import app.services.logging.LogSeverity;

/**
 * Outcome of a run; stays NotSet with an empty message until a terminal step fills it.
 */
public class UpdateResult
{
	public UpdateStatus status = UpdateStatus.NotSet;
	public String message = "";
	public Throwable cause;

	/**
	 * Records in the log how many instructions the deployed update carried.
	 */
	public void logInstructionsFound(int count)
	{
		FileLogger.log("ReferenceUpdate", LogSeverity.Information, "Instructions found: " + count, null);
	}

	/**
	 * Records in the log whether the deployed update changed the launch widgets.
	 */
	public void logNewWidgetFound(boolean found)
	{
		FileLogger.log("ReferenceUpdate", LogSeverity.Information, "New launch widget found: " + found, null);
	}
}
