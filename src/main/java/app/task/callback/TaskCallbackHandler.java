package app.task.callback;

import com.renvaro.business.AuthenticationException;
import com.renvaro.business.tasks.exceptions.FailedToSaveTaskException;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.security.GeneralSecurityException;

import app.dialog.BaseApplication;
import app.task.WorkingTask;

/**
 * Turns task data into the text that is stored in task files and sent in task events, and writes
 * single values into that text.
 */
public class TaskCallbackHandler
{
    /**
     * The task data as JSON text.
     */
    public String serialize(app.form.model.Task task)
    {
        return task.toJsonString();
    }

    /**
     * The working task's data as JSON text.
     */
    public String serialize(WorkingTask task)
    {
        return task.data.toJsonString();
    }

    /**
     * Returns the task file text with key set to value; the other entries stay as they are.
     */
    public String encrypt(String text, String key, String value) throws FailedToSaveTaskException, GeneralSecurityException, AuthenticationException
    {
        try
        {
            JSONObject json = BaseApplication.objectMapper.readValue(text, JSONObject.class);
            json.put(key, value);
            return BaseApplication.objectMapper.writeValueAsString(json);
        }
        catch (IOException | JSONException e)
        {
            throw new FailedToSaveTaskException(e.getMessage(), e);
        }
    }
}
