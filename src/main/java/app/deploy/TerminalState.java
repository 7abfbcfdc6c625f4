/*
 * Base for final steps: accept writes the outcome into the updater's result and returns false,
 * ending run's loop.
 */
package app.deploy;

public abstract class TerminalState extends ReferenceUpdateStep
{
	public Throwable cause;

	@Override
	public boolean accept(final ReferenceUpdater updater)
	{
		applyResult(updater.result);
		return false;
	}

	public abstract void applyResult(UpdateResult result);
}
