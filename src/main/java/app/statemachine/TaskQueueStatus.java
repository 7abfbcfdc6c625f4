/*
 * Final outcome of a queue run, with each constant carrying a fixed integer value.
 */
package app.statemachine;

public enum TaskQueueStatus
{
	NotSet(0),
	
	Failed(1),
	
	PartialSuccess(2),
	
	Succeeded(3);
	
	public int value;
	
	TaskQueueStatus(int value)
	{
		this.value = value;
	}
}
