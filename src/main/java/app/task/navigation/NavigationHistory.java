package app.task.navigation;

import org.json.JSONObject;

/**
 * The page history an HTML form keeps while it is filled in. The form hands it over as a JSON
 * object and gets the same object back; the task stores it under "navigationHistory".
 */
public class NavigationHistory
{
    public JSONObject data;

    public NavigationHistory(JSONObject data)
    {
        this.data = data;
    }

    public JSONObject toJson()
    {
        return data;
    }
}
