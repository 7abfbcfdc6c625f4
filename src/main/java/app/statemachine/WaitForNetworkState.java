/*
 * Pauses a queue run after a failed request until the remote connection state changes, then hands
 * control back to the state that failed so it retries. It listens to RemoteConnectionState and
 * blocks the run thread on its signal. A change to any state other than Offline wakes it, and so
 * does close, which also makes process return false.
 */
package app.statemachine;

import app.logging.FileLogger;
import app.resources2.ConnectionState;
import app.resources2.RemoteConnectionState;
import app.resources2.RemoteConnectionState.ConnectionListener;
import app.resources2.RemoteConnectionState.DescriptionChangedEvent;
import app.resources2.RemoteConnectionState.StateChangedEvent;
import app.services.logging.LogSeverity;
import app.signature.AwaitableSignal;

import java.io.Closeable;

public final class WaitForNetworkState extends TaskQueueState implements Closeable, ConnectionListener
{
	public Throwable error;
	public TaskQueueState nextState;
	public boolean closed = false;
	/**
	 * Set by a connection change or by close; close also clears it, so later change events are
	 * ignored.
	 */
	public AwaitableSignal waiter = new AwaitableSignal(false);
	
	public WaitForNetworkState(Throwable error, TaskQueueState nextState)
	{
		this.error = error;
		this.nextState = nextState;
	}
	
	@Override
	public boolean process(TaskQueueStateMachine queue)
	{
		// Register before reading the state, so a change in between still wakes the wait.
		RemoteConnectionState.getInstance().addListener(this);
		ConnectionState state = RemoteConnectionState.getInstance().connectionState;
		// Connection states with an ordinal of 3 or more skip the wait and end the run in
		// FatalErrorState with the stored error.
		if(state.ordinal() >= 3)
		{
			RemoteConnectionState.getInstance().listenerDispatcher.listeners.remove(this);
			queue.setState(new FatalErrorState(error));
		}
		else
		{		
			// Wait for a change of connection state before retrying
			try
			{
				waiter.await();
			}
			catch (InterruptedException e)
			{
				FileLogger.log(null, LogSeverity.Trace, String.format("TaskQueueCommsErrorState: Interrupted"), null);
			}
			RemoteConnectionState connectionState = RemoteConnectionState.getInstance();
			// The listener is removed after any wake-up, including an interrupt, so it does not
			// outlive this wait.
			if(connectionState.listenerDispatcher.listeners.contains(this))
			{
				connectionState.listenerDispatcher.listeners.remove(this);
			}
			
			// A close during the wait returns false, which stops the run loop instead of retrying.
			if(closed)
			{
				return false;
			}
			
			queue.setState(nextState);
		}
		return true;
	}
	
	/**
	 * Cancel any outstanding request and
	 * clean up any resources used.
	 */
	@Override
	public void close()
	{
		if(!closed)
		{	
			closed = true;
			if(waiter != null)
			{
				waiter.set();
				waiter = null;
			}
		}
	}

	@Override
	public void onConnectionDescriptionChanged2(DescriptionChangedEvent e)
	{
		/// Do Nothing
	}
	
	@Override
	public void onConnectionStateChanged2(StateChangedEvent e)
	{
		AwaitableSignal waiter = this.waiter;
		if (waiter != null)
		{
			ConnectionState state = e.newState;
			if (state != ConnectionState.Offline)
			{
				waiter.set();
			}
		}
	}
}
