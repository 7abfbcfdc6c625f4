/*
 * Terminal state for a normal end; the inherited process sets the status and stops the loop.
 */
package app.statemachine;

public class FinishedState extends TerminalState
{
	public FinishedState()
	{
		
	}
}
