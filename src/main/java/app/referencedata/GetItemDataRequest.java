package app.referencedata;

import app.services.trust.ServiceRequest;

import h.d.a.c.g_2;

import java.util.Hashtable;

public class GetItemDataRequest extends ServiceRequest {

	public String itemName;
	
	public int fileOffset;
	
	public int numberOfBytes;
	
	public GetItemDataRequest() {
		super("GetItemData");
	}

	@Override
	public void a(int index, Hashtable properties,
			g_2 info) {

		switch (index) {
		case 0:
			info.b = "itemName";
			info.f = g_2.j;
			break;
		case 1:
			info.b = "fileOffset";
			info.f = g_2.k;
			break;
		case 2:
			info.b = "numberOfBytes";
			info.f = g_2.k;
			break;
		default:
			throw new IndexOutOfBoundsException();
		}
	}

	@Override
	public Object b(int index) {
		
		switch (index) {
		case 0:
			return itemName;
		case 1:
			// Integers go out as decimal text, for example 4096 becomes "4096". An unset field
			// sends "0".
			return Integer.toString(fileOffset);
		case 2:
			return Integer.toString(numberOfBytes);
		}
		
		throw new IndexOutOfBoundsException();
	}

	@Override
	public int c() {
		
		return 3;
	}

	@Override
	public void a(int index, Object value) {
		
		switch (index) {
		case 0:
			// Any non-null value is stored through toString; null stays null.
			itemName = value != null? value.toString() : null;
			break;
		case 1:
			// The value must be an Integer or null. Null becomes 0, and any other type fails the
			// cast.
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
