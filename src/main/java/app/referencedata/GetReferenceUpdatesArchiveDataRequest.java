/*
 * Request for a byte range tied to a list of requested manifest files. Index 0 holds the nested
 * ManifestItemArray, 1 and 2 the offset and byte count. getPropertyInfo, getProperty and
 * setProperty all use that order, and getPropertyCount returns 3 to cover it.
 */
package app.referencedata;

import app.services.trust.ServiceRequest;

import org.ksoap2.serialization.PropertyInfo;

import java.util.Hashtable;

public class GetReferenceUpdatesArchiveDataRequest extends ServiceRequest {
	
	/**
	 * Requested files, sent as a nested object rather than text; null passes through as null.
	 */
	public ManifestItemArray requestedFiles;
	
	/**
	 * Offset in the file to start returning bytes from.
	 */
	public int fileOffset;
	
	/**
	 * Number of bytes to return.
	 */
	public int numberOfBytes;
	
	public GetReferenceUpdatesArchiveDataRequest() {
		
		super("GetReferenceUpdatesArchiveData");
	}

	@Override
	public void getPropertyInfo(int index, Hashtable properties, PropertyInfo info) {
		switch (index) {
		case 0:
			info.name = "requestedFiles";
			// Typed by ManifestItemArray.class instead of a PropertyInfo constant, because this field is a
			// nested object.
			info.type = ManifestItemArray.class;
			return;
		case 1:
			info.name = "fileOffset";
			info.type = PropertyInfo.INTEGER_CLASS;
			return;
		case 2:
			info.name = "numberOfBytes";
			info.type = PropertyInfo.INTEGER_CLASS;
			return;
				
		default:
			throw new IndexOutOfBoundsException();
		}
	}


	@Override
	public Object getProperty(int index) {		
		
		switch (index) {
		case 0:
			return requestedFiles;
		case 1:
			// Both integers leave as decimal strings, so offset 0 and count 65536 become "0" and
			// "65536".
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
			// The cast requires a ManifestItemArray; any other type throws ClassCastException.
			requestedFiles = value != null? (ManifestItemArray)value: null;
			break;
		case 1:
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
