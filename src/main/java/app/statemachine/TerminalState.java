package app.statemachine;

/**
 * Any state which terminates the state machine
 */
public abstract class TerminalState extends TaskQueueState
{
	@Override
	public boolean process(TaskQueueStateMachine queue)
	{		
		// Subclasses end the run here; false stops the run loop.
		queue.updateStatus();
		return false;
	}
}
