/*
 * Sends a task's response back through TaskActivity.invokeResponse, first replacing it with a new
 * object that holds only its result as a string.
 */
package app.resources3;

import app.logging.FileLogger;

import com.renvaro.selfservice.TaskActivity;

import org.json.JSONObject;

import org.json.JSONException;

public class ResultDispatchRunnable implements Runnable
{
	public final TaskActivity activity;
	public final String taskId;
	public final String callbackName;
	public final JSONObject response;

	public ResultDispatchRunnable(TaskActivity activity, String taskId, String callbackName, JSONObject response)
	{
		this.activity = activity;
		this.taskId = taskId;
		this.callbackName = callbackName;
		this.response = response;
	}

	public void run()
	{
		try
		{
			JSONObject newResponse = new JSONObject();

			// get throws JSONException when result is absent; that is logged and nothing is
			// dispatched. A nested value such as {"a":1} is passed on as its JSON text.
			Object result = this.response.get("result");
			String text = result.toString();
			newResponse.put("result", text);

			TaskActivity.invokeResponse(this.activity, this.taskId, this.callbackName, newResponse);
		}
		catch (JSONException ex)
		{
			FileLogger.logError(ex);
		}
	}
}
