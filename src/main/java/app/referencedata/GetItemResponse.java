package app.referencedata;

import android.util.Base64;

import app.services.trust.ComplexRequest;

import h.d.a.c.g_2;

import java.util.Hashtable;

public class GetItemResponse extends ComplexRequest {

	public byte[] data;
	
	public GetItemResponse() {
		super("GetItemResponse");
	}
	
	@Override
	public void a(int index, Hashtable properties,
			g_2 info) {
		
		switch (index) {
		case 0:
			info.b = "GetItemResult";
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
			// Returns the raw byte array, not Base64 text as GetItemDataResponse does.
			return data;				
		}

		throw new IndexOutOfBoundsException();
	}

	@Override
	public void a(int index, Object object) {
	
		switch (index) {
		case 0:
			// Base64 text is decoded with default flags. Null leaves data null, and malformed text
			// throws IllegalArgumentException.
			data = object != null? Base64.decode((String)object, 0) : null;
			break;
			
		default:
			throw new IndexOutOfBoundsException();
		}
	}
}
