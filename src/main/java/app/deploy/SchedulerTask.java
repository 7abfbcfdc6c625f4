package app.deploy;

/**
 * Task for queuing a reference file update.
 */
public class SchedulerTask implements Runnable {
	public final ReferenceUpdateScheduler scheduler;
	public final ReferenceUpdateScheduler.PendingUpdate pending;

	/**
	 * @param scheduler Update scheduler.
	 * @param pending Pending update.
	 */
	public SchedulerTask(ReferenceUpdateScheduler scheduler, ReferenceUpdateScheduler.PendingUpdate pending) {
		this.scheduler = scheduler;
		this.pending = pending;
	}

	/* (non-Javadoc)
	 * @see java.lang.Runnable#run()
	 */
	@Override
	public void run() {
		// processPending keeps looping while another update is queued, so one task can run several
		// updates.
		this.scheduler.processPending(this.pending);
	}
}
