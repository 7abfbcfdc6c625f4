/*
 * Terminal state that logs its error, adds it to the run's result, marks the result failed and
 * sets its status. It then returns false, which stops the run loop.
 */
package app.statemachine;

import app.logging.FileLogger;

import com.renvaro.business.taskqueue.TaskQueueUnknownException;

public class FatalErrorState extends TerminalState
{
	public Throwable error;
	
	public FatalErrorState(Throwable error)
	{
		this.error = error;
	}
		
	@Override
	public boolean process(TaskQueueStateMachine queue)
	{
		Throwable throwable = this.error;
		
		// A null error is swapped for an unknown-error exception, so the result always gains a
		// non-null entry.
		if(throwable == null)
		{
			throwable = new TaskQueueUnknownException("Unknown error while processing the TaskQueueStateMachine. This is likely down to a network issue, but no exception was reported.");
			throwable.fillInStackTrace();
		}
		
		FileLogger.logError(throwable, "TaskQueueStateMachine: Fatal error occurred");
		TaskQueueResult result = queue.result;
		result.errors.add(throwable);
		result.failed = true;

		queue.updateStatus();
		
		return false;
	}
}
