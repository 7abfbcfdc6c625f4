/*
 * Delivers an UpdateResult by casting each listener to UpdateResultListener and calling onResult.
 */
package app.deploy;

import app.signature.Dispatcher;

public class UpdateResultDispatcher extends Dispatcher
{
	@Override
	public void dispatch(Object listener, Object arg)
	{
		((UpdateResultListener)listener).onResult((UpdateResult)arg);
	}
}
