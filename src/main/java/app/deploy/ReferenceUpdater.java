/*
 * Drives a reference update as a state machine over ReferenceUpdateStep objects. run picks the
 * first step, then calls accept on the current step until a step returns false or finished is set;
 * steps advance by calling setState. Each state change, and each Description change a step
 * reports, is published as a DownloadProgress snapshot through the dispatcher. Closeable steps are
 * collected so that close can shut them all and stop the loop.
 */
package app.deploy;

import app.dialog.BaseApplication;
import app.logging.FileLogger;
import app.resources2.StringIds;
import app.services.logging.LogSeverity;
import app.signature.ChangeEvent;
import app.signature.PropertyChangeNotifier;
import app.signature.PropertyListener;
import app.text.SafeStringBuilder;

import java.beans.PropertyChangeEvent;
import java.io.Closeable;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

public class ReferenceUpdater implements PropertyListener, Closeable
{	
	/**
	 * Cached by downloadDirectory(); being public and static, it is shared by all updaters.
	 */
	public static File downloadDirectory;

	/**
	 * Directory containing files that have been downloaded.
	 */
	public static File downloadDirectory()
	{
		if (downloadDirectory == null)
		{
			downloadDirectory = new File(BaseApplication.getDataDirectory(), "Downloads");
		}
		return downloadDirectory;
	}

	public static File tempDirectory;
	
	/**
	 * When this marker exists as a regular file, run starts with RemoveOldFilesState instead of
	 * ReferenceIdentificationTask.
	 */
	public static boolean deploySucceeded() {
		File successIndicator = new File(downloadDirectory(), "DeploySuccessful.txt");
		return successIndicator.exists() && successIndicator.isFile();
	}
	
	public static File cacheDirectory;

	public ReferenceUpdater(final ReferenceFileManager manager)
	{
		this.manager = manager;
	}
	
	public UpdateResult run(boolean forceFullUpdate)
	{	
		if (forceFullUpdate || deploySucceeded())
			setState(new RemoveOldFilesState());
		else
			setState(new ReferenceIdentificationTask());
		
		// Any throwable from a step is logged with the step's class name. A FailedResult built
		// from it then becomes the state and is accepted once, and result is returned as usual.
		try
		{
			while (!finished && state.accept(this)) ;
		}
		catch (Throwable thrown)
		{
			final String message = String.format(BaseApplication.appContext.getString(StringIds.business_unhandled_reference_update_error), state.getClass().getName());
			FileLogger.log("ReferenceUpdate", LogSeverity.Error, thrown, message, null);
			setState(new FailedResult(message, thrown));
			state.accept(this);
		}

		return result;
	}

	@Override
	public void close() throws IOException
	{
		// Closes registered steps in the order they were added, removing each one after it closes.
		// finished is set last, which stops run's loop at its next check, and a second call does
		// nothing. If one close throws, the rest stay registered and finished stays false.
		if (!finished)
		{
			while (closeables.size() > 0)
			{
				closeables.get(0).close();
				closeables.remove(0);
			}
			finished = true;
		}
	}
	
	public ReferenceUpdateStep state;
	public UpdateResult result = new UpdateResult();
	public ArrayList<Closeable> closeables = new ArrayList<Closeable>();
	public StateResultDispatcher dispatcher = new StateResultDispatcher();
	public DownloadProgress currentResult = null;
	public CommsErrorState errorState;
	public ReferenceFileManager manager;
	public boolean finished;

	/**
	 * Stops listening to the old step and registers the new one as closeable at most once. It
	 * listens to the new step if that step is a notifier, then sends a snapshot named after the
	 * step, which the step may fill in via onStatus. Unlike onPropertyChanged, this does not store
	 * the snapshot in currentResult.
	 */
	public void setState(ReferenceUpdateStep value)
	{
		if (state instanceof PropertyChangeNotifier)
		{
			((PropertyChangeNotifier)state).removeListener(this);
		}
		FileLogger.log("ReferenceUpdate", LogSeverity.Trace, SafeStringBuilder.create("ReferenceUpdate: setting state to ").append(value.getClass().getName()).toString(), null);
		state = value;
		if (state instanceof Closeable && !closeables.contains(state))
		{
			closeables.add((Closeable)state);
		}
		if (state instanceof PropertyChangeNotifier)
		{
			((PropertyChangeNotifier)state).addListener(this);
		}
		DownloadProgress result = currentResultCopy();
		result.name = state.getName();
		state.onStatus(result);

		dispatcher.dispatch(new ChangeEvent<DownloadProgress>(this, result));
	}

	@Override
	public void onPropertyChanged(PropertyChangeEvent event)
	{
		String name = event.getPropertyName();
		if (name.equals("Description"))
		{
			DownloadProgress result = currentResultCopy();
			result.name = state.getName();
			state.onStatus(result);
			currentResult = result;
			dispatcher.dispatch(new ChangeEvent<DownloadProgress>(this, result));
		}
	}

	/**
	 * Returns a clone of the last stored progress, or a fresh one when none has been stored yet.
	 */
	public DownloadProgress currentResultCopy()
	{
		return currentResult == null ? new DownloadProgress(null) : currentResult.clone();
	}


}
