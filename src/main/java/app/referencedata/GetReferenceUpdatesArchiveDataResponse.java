package app.referencedata;

import android.util.Base64;

import app.services.trust.ComplexRequest;

import h.d.a.c.g_2;

import java.util.Hashtable;

public class GetReferenceUpdatesArchiveDataResponse extends ComplexRequest {

	public byte[] data;
	
	public GetReferenceUpdatesArchiveDataResponse() {
		super("GetReferenceUpdatesArchiveDataResponse");
	}
	
	@Override
	public void a(int index, Hashtable properties,
			g_2 info) {
		
		switch (index) {
		case 0:
			info.b = "GetReferenceUpdatesArchiveDataResult";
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
			// Returns raw bytes, while the setter below expects Base64 text.
			return data;				
		}

		throw new IndexOutOfBoundsException();
	}

	@Override
	public void a(int index, Object object) {
	
		switch (index) {
		case 0:
			// Decodes Base64 with default flags. Null input leaves data null, and malformed text
			// throws IllegalArgumentException.
			data = object != null? Base64.decode((String)object, 0): null;
			break;
			
		default:
			throw new IndexOutOfBoundsException();
		}
	}
}
