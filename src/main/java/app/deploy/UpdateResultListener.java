/*
 * Receives the UpdateResult that UpdateResultDispatcher delivers.
 */
package app.deploy;

public interface UpdateResultListener
{
	void onResult(UpdateResult result);
}
