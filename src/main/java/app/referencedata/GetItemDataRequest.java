/*
 * Request carrying an item name and a byte range, exposed as three indexed properties described
 * through ksoap2's PropertyInfo. getPropertyInfo, getProperty and setProperty share the index
 * order 0 itemName, 1 fileOffset, 2 numberOfBytes, and getPropertyCount returns 3 to match.
 */
package app.referencedata;

import app.services.trust.ServiceRequest;

import org.ksoap2.serialization.PropertyInfo;

import java.util.Hashtable;

public class GetItemDataRequest extends ServiceRequest {

	public String itemName;
	
	public int fileOffset;
	
	public int numberOfBytes;
	
	public GetItemDataRequest() {
		super("GetItemData");
	}

	@Override
	public void getPropertyInfo(int index, Hashtable properties,
			PropertyInfo info) {

		switch (index) {
		case 0:
			info.name = "itemName";
			info.type = PropertyInfo.STRING_CLASS;
			break;
		case 1:
			info.name = "fileOffset";
			info.type = PropertyInfo.INTEGER_CLASS;
			break;
		case 2:
			info.name = "numberOfBytes";
			info.type = PropertyInfo.INTEGER_CLASS;
			break;
		default:
			throw new IndexOutOfBoundsException();
		}
	}

	@Override
	public Object getProperty(int index) {
		
		switch (index) {
		case 0:
			return itemName;
		case 1:
			// Integers go out as decimal text, so a fileOffset of 4096 is sent as "4096".
			return Integer.toString(fileOffset);
		case 2:
			return Integer.toString(numberOfBytes);
		}
		
		throw new IndexOutOfBoundsException();
	}

	@Override
	public int getPropertyCount() {
		
		return 3;
	}

	@Override
	public void setProperty(int index, Object value) {
		
		switch (index) {
		case 0:
			itemName = value != null? value.toString() : null;
			break;
		case 1:
			// A null value resets the field to 0; a non-null value must already be an Integer or
			// the cast throws.
			fileOffset = value != null? (Integer)value : 0;
			break;
		case 2:
			numberOfBytes = value != null? (Integer)value : 0;
			break;
		default:
			throw new IndexOutOfBoundsException();				
		}
	}
}
