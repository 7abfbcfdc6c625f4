package app.referencedata;

import app.services.trust.ServiceRequest;

import h.d.a.c.g_2;

import java.util.Hashtable;

public class GetReferenceUpdatesArchiveRequest extends ServiceRequest {

	public ManifestItemArray requestedFiles;
	
	
	public GetReferenceUpdatesArchiveRequest() {
		
		super("GetReferenceUpdatesArchive");
	}

	@Override
	public void a(int index, Hashtable properties, g_2 info) {
		
		switch (index) {
		case 0:
			info.b = "requestedFiles";
			// Typed by ManifestItemArray.class, since the field is a nested object.
			info.f = ManifestItemArray.class;
			return;
				
		default:
			throw new IndexOutOfBoundsException();
		}
	}

	@Override
	public Object b(int index) {
		
		switch (index) {
		case 0:
			return requestedFiles;
		}
		
		throw new IndexOutOfBoundsException();
	}

	@Override
	public int c() {
		
		return 1;
	}

	@Override
	public void a(int index, Object value) {
		
		switch (index) {
		case 0:
			// Only a ManifestItemArray or null is accepted; any other type fails the cast.
			requestedFiles = value != null? (ManifestItemArray)value : null;
			break;
		default:
			throw new IndexOutOfBoundsException();				
		}
	}
}
