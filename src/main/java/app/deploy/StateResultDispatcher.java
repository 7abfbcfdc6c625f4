/*
 * Casts each listener to ResultHandler and the argument to a DownloadProgress ChangeEvent; any
 * other types fail with ClassCastException.
 */
package app.deploy;

import app.signature.ChangeEvent;
import app.signature.Dispatcher;

public class StateResultDispatcher extends Dispatcher
{
	@SuppressWarnings("unchecked")
	@Override
	public void dispatch(Object sender, Object arg)
	{
		((ResultHandler)sender).onStateChanged((ChangeEvent<DownloadProgress>)arg);
	}
}
