/*
 * Models an archive entry whose size is the summed transport size of the items it holds.
 */
package app.referencedata;

import java.util.ArrayList;
import java.util.List;

public class ArchiveEntry extends ManifestItem {
	
	public List<ManifestItem> items = new ArrayList<ManifestItem>();

	public ArchiveEntry(String name) {
		fileName = name;
	}
	
	@Override
	public ArchiveType getFileType() {
		
		return ArchiveType.Archive;
	}
	
	@Override
	public int getFileSize() {

		return totalSize(); 
	}
	
	/**
	 * Sums direct items only: sizes 100 and 250 give 350, and an empty list gives 0.
	 */
	public int totalSize() {
		
		int totalSize = 0;

		for (ManifestItem item : items)
			totalSize += item.transportSize;
		
		return totalSize; 
	}
}
