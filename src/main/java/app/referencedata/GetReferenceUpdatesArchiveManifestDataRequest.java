/*
 * Request for a byte range of data identified by a hash string, exposed to ksoap2 as three indexed
 * properties: 0 archiveDataHash, 1 fileOffset, 2 numberOfBytes. Every accessor switches on that
 * same order, so adding a field means updating all four methods together.
 */
package app.referencedata;

import app.services.trust.ServiceRequest;

import org.ksoap2.serialization.PropertyInfo;

import java.util.Hashtable;

public class GetReferenceUpdatesArchiveManifestDataRequest extends ServiceRequest {

	/**
	 * Hash value for archive data.
	 */
	public String archiveDataHash;
	
	
	/**
	 * Offset in the file to start returning bytes from.
	 */
	public int fileOffset;
	
	/**
	 * Number of bytes to return.
	 */
	public int numberOfBytes;

	
	public GetReferenceUpdatesArchiveManifestDataRequest() {
		
		super("GetReferenceUpdatesArchiveManifestData");
	}

	@Override
	public void getPropertyInfo(int index, Hashtable properties, PropertyInfo info) {
		
		switch (index) {
		case 0:
			info.name = "archiveDataHash";
			info.type = PropertyInfo.STRING_CLASS;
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
			return archiveDataHash;
		case 1:
			// Offsets and counts are sent as decimal text, e.g. 8192 becomes "8192".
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
			// Non-null values are kept through toString; null clears the hash.
			archiveDataHash = value != null? value.toString() : null;
			break;
		case 1:
			// Null resets to 0; a non-null value must be an Integer, or the cast throws.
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
