/*
 * Update step that rebuilds the working directory through the manager's replaceWorkingDirectory,
 * then passes the instruction outcomes on to a DeployedState. An IOException moves the run to a
 * FailedResult carrying its message instead. Either way accept returns true, so the updater keeps
 * looping.
 */
package app.deploy;

import app.dialog.BaseApplication;
import app.resources2.StringIds;
import business.referenceupdate.instruction.InstructionOutcome;

import java.io.IOException;
import java.util.Collection;

public class RefreshWorkingDirectoryState extends ReferenceUpdateStep
{
	public RefreshWorkingDirectoryState(Collection<InstructionOutcome> downloadResult)
	{
		this.jobs = downloadResult;
	}
	
	public Collection<InstructionOutcome> jobs;

	@Override
	public String getName() {
		return BaseApplication.appContext.getString(StringIds.business_refreshing_working_directory);
	}

	@Override
	public boolean accept(final ReferenceUpdater updater)
	{
		try
		{
			// the refresh can throw IOException without declaring it; this keeps the catch below legal
			if (false)
			{
				throw (IOException) null;
			}
			updater.manager.replaceWorkingDirectory();

			updater.setState(new DeployedState(jobs));
		}
		catch (final IOException exc)
		{ 
			updater.setState(new FailedResult(exc.getMessage(), exc));
		}
		return true;
	}
}
