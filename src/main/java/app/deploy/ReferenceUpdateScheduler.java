package app.deploy;

import java.io.IOException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import app.dialog.BaseApplication;
import app.logging.FileLogger;
import app.resources2.StringIds;
import app.services.logging.LogSeverity;
import app.signature.ChangeEvent;
import org.joda.time.DateTime;

public class ReferenceUpdateScheduler implements ResultHandler {
	public ReferenceFileManager progress;
	public PendingUpdate pendingUpdate;

	public UpdateResultDispatcher notifier = new UpdateResultDispatcher();

	/**
	 * Initializes a new instance of the {@link ReferenceUpdateScheduler} class.
	 */
	public ReferenceUpdateScheduler() {

		BaseApplication.appContext.getString(StringIds.business_ref_update_not_checked);
        state = SchedulerState.Idle;

        progress = new ReferenceFileManager();
	}

    public SchedulerState state;
    public enum SchedulerState {
        Idle,
        Processing
    }

	private static final String TAG = "ReferenceUpdate.Scheduler";
	public static final ExecutorService executor = Executors.newCachedThreadPool();

	public StateResultDispatcher dispatcher = new StateResultDispatcher();

	@Override
  public void onStateChanged(ChangeEvent<DownloadProgress> event) {
		DownloadProgress progress = event.value;

		if (dispatcher.hasListeners())
			dispatcher.dispatch(new ChangeEvent(this, progress));
	}


	public Object lock = new Object();


    
	/**
	 * Runs a reference data update immediately.
	 */
	public final void runUpdate(boolean fullRefData) {
        FileLogger.log(TAG, LogSeverity.Trace,
                BaseApplication.appContext.getString(StringIds.business_starting_ref_update), null);

		ReferenceUpdater updater = new ReferenceUpdater(progress);
		try {
			// The scheduler listens to the request only while the run lasts, and is removed in
			// finally even when the run throws.
			updater.dispatcher.listeners.add(ReferenceUpdateScheduler.this);
			UpdateResult result;
			try {
				result = updater.run(fullRefData);
			}
			finally {
				updater.dispatcher.listeners.remove(ReferenceUpdateScheduler.this);
			}

			if (result.status == UpdateStatus.Succeeded) {

				new DateTime();
			}

			FileLogger.log(TAG, LogSeverity.Trace, String.format(
                    BaseApplication.appContext.getString(StringIds.business_ref_update_completed),
                    result.status.name(), result.message), null);

			if (result.cause != null)
                FileLogger.logError(TAG, result.cause);

			if (notifier.hasListeners())
				notifier.dispatch(result);
		} finally {

			// Errors from close are ignored, so they cannot replace the result or an exception
			// from the run.
			try {
				updater.close();
			} catch (IOException e) {

			}
		}
	}

	/**
	 * Requests an update of the reference data files.
	 * @param fullRefData Value indicating whether a full reference data update is being performed.
	 */
	public void requestUpdate(boolean fullRefData) {
		// state and pendingUpdate are read and changed only under lock, together with the hand-off
		// in processPending.
		synchronized (lock) {
            if (state == SchedulerState.Idle) {
                FileLogger.log(TAG, LogSeverity.Trace,
                        BaseApplication.appContext.getString(StringIds.business_synchronise_ref_data), null);

                PendingUpdate pending = new PendingUpdate(fullRefData);
                // State becomes Processing before the task is queued, so a request arriving
                // meanwhile is held as pending instead of starting a second worker.
                state = SchedulerState.Processing;

                executor.execute(new SchedulerTask(this, pending));
            }
            else {

                // there is a reference data update pending process
                if (this.pendingUpdate == null) {
                    // Only one follow-up is kept. Later requests while it waits are folded into it,
                    // and a full request turns it into a full update.
                    this.pendingUpdate = new PendingUpdate(fullRefData);
                }
                else if (fullRefData) {
                    this.pendingUpdate.force = true;
                }
            }
		}
	}

	/**
	 * Starts running pending updates.
	 * @param pending Pending update which will start the processing.
	 */
	public final void processPending(PendingUpdate pending) {

		// Runs the given update, then any update queued meanwhile, until none is left.
		while (true) {
			try {

                int status = StringIds.business_updating_reference_files;
                String message = BaseApplication.appContext.getString(status);
				DownloadProgress progress = new DownloadProgress(message);
				if (dispatcher.hasListeners())
					dispatcher.dispatch(new ChangeEvent(this, progress));

				this.runUpdate(pending.force);
			}
			catch (Throwable ex) {
				// Any failure is logged and the loop goes on, so state still returns to Idle.
				String message = BaseApplication.appContext.getString(StringIds.business_error_ref_update);
                FileLogger.log(TAG, LogSeverity.Error, ex, message, null);
			}

			// Taking the queued update and switching to Idle happen under one lock, so a
			// concurrent request either lands in the slot or sees Idle and starts a new task.
			synchronized (lock) {
				pending = pendingUpdate;
				pendingUpdate = null;

				if (pending == null) state = SchedulerState.Idle;
			}

			if (pending == null) break;
		}
	}

	public class PendingUpdate {
		public boolean force;

        /**
         *
         * @param force true indicates a full reference data update is being performed
         */
        public PendingUpdate(boolean force) {
			this.force = force;
		}
	}
}
