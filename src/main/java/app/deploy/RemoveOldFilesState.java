/*
 * Step that starts a forced or marker-triggered run: it recursively deletes the download directory
 * if it exists, then moves on to ReferenceIdentificationTask.
 */
package app.deploy;

import app.dialog.BaseApplication;
import app.logging.FileLogger;
import app.resources2.StringIds;
import app.services.logging.LogSeverity;
import app.util.AppFiles;

import java.io.File;
import java.io.FileNotFoundException;

public class RemoveOldFilesState extends ReferenceUpdateStep
{
	@Override
	public boolean accept(final ReferenceUpdater updater)
	{
		try
		{
			final File downloadDir = ReferenceUpdater.downloadDirectory();
						
			if (downloadDir.exists())
			{
				FileLogger.log("ReferenceUpdate.UpdateState", LogSeverity.Trace,
					BaseApplication.appContext.getString(StringIds.business_deleting_download_directory), null
				);

				// A failed recursive delete becomes a FileNotFoundException, so it takes the same
				// path as the catch below: an error log entry and a FailedResult step. accept
				// returns true in both cases, letting the next step run.
				if (!AppFiles.delete(downloadDir, true))
				{
					throw new FileNotFoundException();
				}
			}
			updater.setState(new ReferenceIdentificationTask());
		}
		catch (final FileNotFoundException exc)
		{
			FileLogger.log("ReferenceUpdate.UpdateState", LogSeverity.Error,
				BaseApplication.appContext.getString(StringIds.business_delete_download_directory_failed), null
			);
			updater.setState(new FailedResult(StringIds.business_delete_download_directory_failed, exc));
		}
		return true;
	}

	@Override
	public String getName()
	{
		return BaseApplication.appContext.getString(StringIds.business_removing_old_files);
	}
}
