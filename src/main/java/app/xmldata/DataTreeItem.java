package app.xmldata;

import b.t.z;

public class DataTreeItem {

	public String name;
	public String value;
	public DataTreeSet childSet;

	public DataTreeItem(DataTreeSet parent) {}

	@Override
	public String toString() {
		// Gives "name (value)", e.g. "Red (R)", and only the name when z.h(value) holds.
		return !z.h(value) ? 
			String.format("%1$s (%2$s)", name, value) :
			name;
	}
	
}
