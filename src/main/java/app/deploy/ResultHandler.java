/*
 * Callback for the DownloadProgress change events that StateResultDispatcher delivers.
 */
package app.deploy;

import app.signature.ChangeEvent;

public interface ResultHandler
{
	void onStateChanged(ChangeEvent<DownloadProgress> state);
}
