/*
 * Carries the bytes of a fetched item as a single Base64 string property, GetItemResult, decoded
 * into data on set and encoded again on get.
 */
package app.referencedata;

import android.util.Base64;

import app.services.trust.ComplexRequest;

import org.ksoap2.serialization.PropertyInfo;

import java.util.Hashtable;

public class GetItemResponse extends ComplexRequest {

	public byte[] data;
	
	public GetItemResponse() {
		super("GetItemResponse");
	}
	
	@Override
	public void getPropertyInfo(int index, Hashtable properties,
			PropertyInfo info) {
		
		switch (index) {
		case 0:
			info.name = "GetItemResult";
			info.type = PropertyInfo.STRING_CLASS;
			// Returns rather than breaks, so index 0 never reaches the default branch.
			return;
				
		default:
			throw new IndexOutOfBoundsException();
		}
	}
	
	@Override
	public int getPropertyCount() {
		
		return 1;
	}

	@Override
	public Object getProperty(int index) {

		switch (index) {
		case 0:
			// Returns Base64 text, as GetItemDataResponse does.
			return data != null? Base64.encodeToString(data, Base64.DEFAULT) : null;
		}

		throw new IndexOutOfBoundsException();
	}

	@Override
	public void setProperty(int index, Object object) {
	
		switch (index) {
		case 0:
			// Null input leaves data null; text that is not valid Base64 makes Base64.decode throw
			// IllegalArgumentException.
			data = object != null? Base64.decode((String)object, Base64.DEFAULT) : null;
			break;
			
		default:
			throw new IndexOutOfBoundsException();
		}
	}
}
