/*
 * Dispatcher that forwards each event to a ProgressListener's onProgress, casting handler and data
 * unchecked.
 */
package app.deploy;

import app.signature.ChangeEvent;
import app.signature.Dispatcher;

public class CallbackAdapter extends Dispatcher
{
	@Override
	public void dispatch(Object handler, Object data)
	{
		((ProgressListener) handler).onProgress((ChangeEvent) data);
        }
}
