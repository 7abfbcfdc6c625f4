package app.form.task.item;

import h.b.a_2;
import h.b.b_2;

public class ItemGroup extends DataItemCollection {
	/**
	 * itemId stays -1 when the source gives no id.
	 */
	public int itemId = -1;
	
	public boolean allowEdit = true;
	public boolean allowRemove = true;
	public boolean selected = false;
	
	public enum ItemAction { 
		NotApplicable, Add, Update, Remove;
	};
	
	public ItemAction action = ItemAction.NotApplicable;
	
	@Override
	public void loadData(a_2 array){
		for(int a = 0; a < array.a(); a++){
			b_2 obj = array.h(a);
			// Null entries in the array are skipped rather than failing the load.
			if(obj == null) continue;
			
			DataItem item = DataItem.create(obj);
			dataItems.add(item);
		}
	}

	
}
