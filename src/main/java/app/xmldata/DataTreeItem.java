package app.xmldata;

import app.util.AppFiles;

public class DataTreeItem {

	public String name;
	public String value;
	public DataTreeSet childSet;

	public DataTreeItem(DataTreeSet parent) {}

	@Override
	public String toString() {
		// Gives "name (value)", e.g. "Red (R)", and only the name when AppFiles.isNullOrEmpty(value) holds.
		return !AppFiles.isNullOrEmpty(value) ? 
			String.format("%1$s (%2$s)", name, value) :
			name;
	}
	
}
