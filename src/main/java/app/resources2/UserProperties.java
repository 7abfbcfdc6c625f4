/*
 * Keeps string properties with case-insensitive names and notifies per-name listeners when a value
 * changes. put stores the new value and compares it with the previous one, counting an absent key
 * as the empty string. Only when they differ does it look up that name's UserPropertyChangeAdapter
 * and dispatch a UserPropertyChangedEvent. toJsonArray and getKeys expose the contents in the
 * map's sorted order.
 */
package app.resources2;

import app.identity.NameValuePair;
import app.logging.FileLogger;
import app.signature.Dispatcher;

import app.util.AppFiles;

import org.json.JSONArray;
import org.json.JSONObject;

import org.json.JSONException;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.TreeMap;

public class UserProperties
{
    /**
     * String.CASE_INSENSITIVE_ORDER makes "Email" and "email" one key. A later put replaces the
     * value but keeps the spelling stored first.
     */
    public TreeMap<String, String> values =
            new TreeMap<String, String>(String.CASE_INSENSITIVE_ORDER);

    /**
     * A missing name gives "" rather than null, the same way put treats an absent old value.
     */
    public String get(String name)
    {
        if( values.containsKey(name) )
        {
            return values.get(name);
        }
        else
        {
            return "";
        }
    }

    /**
     * A JSONException stops the loop and is only logged, so the returned array may hold just the
     * items added before it.
     */
    public JSONArray toJsonArray()
    {
        JSONArray array = new JSONArray();

        try
        {
            for( String property : values.keySet() )
            {
                JSONObject item = new JSONObject();

                item.put("name", property);
                item.put("value", values.get(property));
                array.put(item);
            }
        }
        catch (JSONException e)
        {
            FileLogger.logError(e, "Failed to save the user properties to JSON");
        }

        return array;
    }

    public void put(NameValuePair nameValuePair)
    {
        String oldValue;

        if (values.containsKey(nameValuePair.name))
        {
            oldValue = values.get(nameValuePair.name);
        }
        else
        {
            // An absent key counts as "", so first storing "" for a name sends no event.
            oldValue = "";
        }

        values.put(nameValuePair.name, nameValuePair.value);

        // Only announce a change if the value has actually changed.
        if( AppFiles.compare(oldValue, nameValuePair.value, true) != 0 )
        {
            // The dispatcher must be registered under this exact spelling, because the HashMap
            // lookup is case-sensitive while values is not.
            if (listeners.containsKey(nameValuePair.name))
            {
                Dispatcher listener = listeners.get(nameValuePair.name);
                if( listener.hasListeners() )
                {
                    listener.dispatch(new UserPropertyChangedEvent(
                            this, nameValuePair.name, oldValue, nameValuePair.value));
                }
            }
        }
    }

    /**
     * Returns a new list in case-insensitive sorted order; changing it does not touch values.
     */
    public List<String> getKeys()
    {
        ArrayList<String> keys = new ArrayList<String>();

        for( String name : values.keySet() )
        {
            keys.add(name);
        }

        return keys;
    }

    /**
     * Maps a property name to the dispatcher put uses for change events; callers add the entries,
     * since this class never does.
     */
    public HashMap<String, UserPropertyChangeAdapter> listeners =
            new HashMap<String, UserPropertyChangeAdapter>();
}
