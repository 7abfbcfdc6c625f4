/*
 * Request naming one resource file, exposed as a single string property at index 0 for ksoap2
 * serialization.
 */
package app.referencedata;

import app.services.trust.ServiceRequest;

import org.ksoap2.serialization.PropertyInfo;

import java.util.Hashtable;

public class GetItemRequest extends ServiceRequest {

	public String resourceFileName;
	
	public GetItemRequest() {
		super("GetItem");
	}

	@Override
	public void getPropertyInfo(int index, Hashtable properties,
			PropertyInfo info) {

		switch (index) {
		case 0:
			info.name = "resourceFileName";
			info.type = PropertyInfo.STRING_CLASS;
			break;
		default:
			throw new IndexOutOfBoundsException();
		}
	}
	
	@Override
	public Object getProperty(int index) {
		
		switch (index) {
		case 0:
			return resourceFileName;
		}
		
		// Every index other than 0 falls through the switch to this exception.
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
			// Any non-null value is stored through toString, so non-string input is accepted; null
			// clears the name.
			resourceFileName = value != null? value.toString(): null;
			break;
		default:
			throw new IndexOutOfBoundsException();				
		}
	}
}
