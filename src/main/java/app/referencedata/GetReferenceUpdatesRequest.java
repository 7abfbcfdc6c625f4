/*
 * Request sent with a platform string and a ReferenceUpdateFileArray of files on the device,
 * exposed to ksoap2 as properties 0 platform and 1 filesOnDevice. getPropertyInfo, getProperty and
 * setProperty follow that order, and getPropertyCount returns 2.
 */
package app.referencedata;

import app.services.trust.ServiceRequest;

import org.ksoap2.serialization.PropertyInfo;

import java.util.Hashtable;

public class GetReferenceUpdatesRequest extends ServiceRequest {
		
	public String platform;

	public ReferenceUpdateFileArray filesOnDevice;
	
	public GetReferenceUpdatesRequest() {
		
		super("GetReferenceUpdates");
	}

	@Override
	public void getPropertyInfo(int index, Hashtable properties, PropertyInfo info) {
		switch (index) {
		case 0:
			info.name = "platform";
			info.type = PropertyInfo.STRING_CLASS;
			return;
		case 1:
			info.name = "filesOnDevice";
			// Typed by class so the file list is handled as a nested object, not a string.
			info.type = ReferenceUpdateFileArray.class;
			return;
				
		default:
			throw new IndexOutOfBoundsException();
		}
	}

	
	@Override
	public Object getProperty(int index) {
		
		switch (index) {
		case 0:
			return platform;
		case 1:
			return filesOnDevice;
		}
		
		throw new IndexOutOfBoundsException();
	}

	@Override
	public int getPropertyCount() {
		
		return 2;
	}

	@Override
	public void setProperty(int index, Object value) {
		
		switch (index) {
		case 0:
			// Non-null values go through toString; null clears the platform.
			platform = value != null? value.toString() : null;
			break;
		case 1:
			filesOnDevice = value != null? (ReferenceUpdateFileArray)value: null;
			break;
		default:
			throw new IndexOutOfBoundsException();				
		}
	}
}
