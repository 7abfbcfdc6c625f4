/*
 * Outcome of an update run; NotSet stays until a terminal step writes another value.
 */
package app.deploy;

public enum UpdateStatus
{
	NotSet,
	Failed,
	Cancelled,
	RequiresRestart,
	Succeeded
}
