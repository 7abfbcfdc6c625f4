/*
 * Holds one group of data items together with edit, remove and selection flags, an itemId that
 * defaults to -1, and a pending action that defaults to NotApplicable. loadData builds each item
 * from its JSON object through DataItem.create.
 */
package app.form.task.item;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ItemGroup extends DataItemCollection {
	public int itemId = -1;
	
	public boolean allowEdit = true;
	public boolean allowRemove = true;
	public boolean selected = false;
	
	public enum ItemAction { 
		NotApplicable, Add, Update, Remove;
	};
	
	public ItemAction action = ItemAction.NotApplicable;
	
	@Override
	public void loadData(JSONArray array) throws JSONException {
		for(int a = 0; a < array.length(); a++){
			JSONObject obj = array.optJSONObject(a);
			// Array entries that are not JSON objects are skipped.
			if(obj == null) continue;
			
			DataItem item = DataItem.create(obj);
			dataItems.add(item);
		}
	}

	
}
