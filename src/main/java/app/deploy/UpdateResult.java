package app.deploy;

/**
 * Outcome of a run; stays NotSet with an empty message until a terminal step fills it.
 */
public class UpdateResult
{
	public UpdateStatus status = UpdateStatus.NotSet;
	public String message = "";
	public Throwable cause;
}
