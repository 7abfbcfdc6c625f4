/*
 * Callback interface whose single method receives a ChangeEvent carrying an Integer.
 */
package app.deploy;

import app.signature.ChangeEvent;

public interface ProgressListener
{
	public void onProgress(ChangeEvent<Integer> e);
}
