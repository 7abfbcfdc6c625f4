/*
 * Runnable that passes one request to TaskStateMachine.runRequest, so that call can be handed to
 * any thread.
 */
package app.statemachine;

public class StateTransitionRunnable implements Runnable
{
	public final TaskStateMachine queue;
	public final TaskStateMachine.Request state;
	
	public StateTransitionRunnable(TaskStateMachine queue, TaskStateMachine.Request state)
	{
		this.queue = queue;
		this.state = state;
	}
	
	@Override
	public void run()
	{
		queue.runRequest(state);
	}
}
