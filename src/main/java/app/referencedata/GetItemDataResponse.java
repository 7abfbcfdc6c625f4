package app.referencedata;

import android.util.Base64;

import app.services.trust.ComplexRequest;

import h.d.a.c.g_2;

import java.util.Hashtable;

public class GetItemDataResponse extends ComplexRequest {

	public byte[] data;
	
	public GetItemDataResponse() {
		super("GetItemDataResponse");
	}
	
	@Override
	public void a(int index, Hashtable properties,
			g_2 info) {
		
		switch (index) {
		case 0:
			info.b = "GetItemDataResult";
			info.f = g_2.j;
			return;
				
		default:
			throw new IndexOutOfBoundsException();
		}
	}
	
	@Override
	public int c() {
		
		return 1;
	}

	@Override
	public Object b(int index) {

		switch (index) {
		case 0:
			// Bytes go out as Base64 text with default flags; null data stays null.
			return data != null? Base64.encodeToString(data, 0) :null;				
		}

		throw new IndexOutOfBoundsException();
	}

	@Override
	public void a(int index, Object object) {
	
		switch (index) {
		case 0:
			// The value must be Base64 text, or Base64.decode throws IllegalArgumentException.
			// Null leaves data null.
			data = object != null? Base64.decode((String)object, 0) : null;
			break;
			
		default:
			throw new IndexOutOfBoundsException();
		}
	}
}
