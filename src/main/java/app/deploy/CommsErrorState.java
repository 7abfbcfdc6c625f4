package app.deploy;

import app.dialog.BaseApplication;
import app.logging.FileLogger;
import app.resources2.ConnectionState;
import app.resources2.RemoteConnectionState;
import app.resources2.StringIds;
import app.services.logging.LogSeverity;
import app.signature.LatchHolder;
import app.signature.RetryPolicy;
import app.signature.RetryState;

import java.io.Closeable;

/**
 * Waits for connectivity before handing over to nextState. Closing it releases a thread blocked in
 * accept.
 */
public class CommsErrorState extends ReferenceUpdateStep
	implements Closeable, RemoteConnectionState.ConnectionListener
{
	public ReferenceUpdateStep nextState;
	public volatile boolean closed = false;
	/**
	 * Released and set to null in close().
	 */
	public volatile LatchHolder latch = new LatchHolder(false);
	public RetryState retryPolicy = new RetryState(new RetryPolicy("2:5|5:10|10:20|15:180", 600));
	
	@Override
	public String getName()
	{
		return BaseApplication.appContext.getString(StringIds.business_comms_error);
	}

	public CommsErrorState(ReferenceUpdateStep nextState)
	{
		this.nextState = nextState;
	}
	
	@Override
	public void close()
	{
		// Runs only once: releases the latch so a blocked accept can return, then cancels and
		// closes the retry state.
		if (!closed)
		{
			closed = true;
			if (latch != null)
			{
				latch.latch.countDown();
				latch = null;
			}
			if (retryPolicy != null)
			{
				retryPolicy.cancel();
				retryPolicy.close();
				retryPolicy = null;
			}
		}
	}

	@Override
	public boolean accept(ReferenceUpdater updater)
	{
		// Below Online, blocks until a connection event or close(). If closed or interrupted meanwhile, returns
		// false and ends the run. At Online or above, schedules a retry and goes straight to
		// nextState.
		if (RemoteConnectionState.getInstance().connectionState.ordinal() < ConnectionState.Online.ordinal())
		{
			RemoteConnectionState.getInstance().addListener(this);
			try
			{
				LatchHolder holder = latch;
				if (holder != null)
				{
					holder.resetLatch();
					if (!closed) holder.latch.await();
				}
				// The latch is armed again after each wait, so a later offline visit waits too.
				if (holder != null) holder.resetLatch();
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
				FileLogger.log("ReferenceUpdate.CommsErrorState", LogSeverity.Trace, String.format("ReferenceUpdateCommsErrorState: Interrupted"), null);
			}
			RemoteConnectionState connection = RemoteConnectionState.getInstance();
			if (connection.listenerDispatcher.listeners.contains(this))
			{
				connection.listenerDispatcher.listeners.remove(this);
			}
			if (closed || Thread.currentThread().isInterrupted()) return false;
		} else {
			retryPolicy.waitForRetry();
		}
		updater.setState(nextState);
		return true;
	}
	
	@Override
	public void onConnectionStateChanged2(RemoteConnectionState.StateChangedEvent event) {
		// Any state other than Offline releases the wait, even one still below Online.
		LatchHolder holder = latch;
		if (holder != null && event.newState != ConnectionState.Offline) 
			holder.latch.countDown();
	}

	@Override
	public void onConnectionDescriptionChanged2(RemoteConnectionState.DescriptionChangedEvent event) {
	
	}
}
