package app.statemachine;

/**
 * Implementations move on by calling setState before returning true.
 */
public abstract class TaskQueueState
{
	/**
     * Run the logic of the current state
	 * @param stateMachine 
     * @return  True if there is another state to be processed, false otherwise
     */
	public abstract boolean process(TaskQueueStateMachine stateMachine);
}
