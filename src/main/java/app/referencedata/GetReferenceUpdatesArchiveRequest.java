/*
 * Request naming the files wanted in an archive through requestedFiles, sent by ksoap2 as one
 * nested property.
 */
package app.referencedata;

import app.services.trust.ServiceRequest;

import org.ksoap2.serialization.PropertyInfo;

import java.util.Hashtable;

public class GetReferenceUpdatesArchiveRequest extends ServiceRequest {

	public ManifestItemArray requestedFiles;
	
	
	public GetReferenceUpdatesArchiveRequest() {
		
		super("GetReferenceUpdatesArchive");
	}

	@Override
	public void getPropertyInfo(int index, Hashtable properties, PropertyInfo info) {
		
		switch (index) {
		case 0:
			info.name = "requestedFiles";
			// Points at ManifestItemArray so the value is handled as that object type.
			info.type = ManifestItemArray.class;
			return;
				
		default:
			throw new IndexOutOfBoundsException();
		}
	}

	@Override
	public Object getProperty(int index) {
		
		switch (index) {
		case 0:
			// Hands back the same object that was set, without copying.
			return requestedFiles;
		}
		
		throw new IndexOutOfBoundsException();
	}

	@Override
	public int getPropertyCount() {
		
		return 1;
	}

	@Override
	public void setProperty(int index, Object value) {
		
		switch (index) {
		case 0:
			// Null is kept as null; any value that is not a ManifestItemArray fails the cast.
			requestedFiles = value != null? (ManifestItemArray)value : null;
			break;
		default:
			throw new IndexOutOfBoundsException();				
		}
	}
}
