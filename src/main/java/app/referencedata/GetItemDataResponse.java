/*
 * Holds the bytes returned for an item-data call, moved as one Base64 string property named
 * GetItemDataResult. setProperty decodes the incoming text into data and getProperty encodes it
 * back.
 */
package app.referencedata;

import android.util.Base64;

import app.services.trust.ComplexRequest;

import org.ksoap2.serialization.PropertyInfo;

import java.util.Hashtable;

public class GetItemDataResponse extends ComplexRequest {

	public byte[] data;
	
	public GetItemDataResponse() {
		super("GetItemDataResponse");
	}
	
	@Override
	public void getPropertyInfo(int index, Hashtable properties,
			PropertyInfo info) {
		
		switch (index) {
		case 0:
			info.name = "GetItemDataResult";
			info.type = PropertyInfo.STRING_CLASS;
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
			// Android's DEFAULT flag inserts line breaks into long output; a null array yields a
			// null property.
			return data != null? Base64.encodeToString(data, Base64.DEFAULT) :null;				
		}

		throw new IndexOutOfBoundsException();
	}

	@Override
	public void setProperty(int index, Object object) {
	
		switch (index) {
		case 0:
			data = object != null? Base64.decode((String)object, Base64.DEFAULT) : null;
			break;
			
		default:
			throw new IndexOutOfBoundsException();
		}
	}
}
