package app.referencedata;

import app.services.trust.ServiceRequest;

import h.d.a.c.g_2;

import java.util.Hashtable;

public class GetReferenceUpdatesRequest extends ServiceRequest {
		
	public String platform;

	public ReferenceUpdateFileArray filesOnDevice;
	
	public GetReferenceUpdatesRequest() {
		
		super("GetReferenceUpdates");
	}

	@Override
	public void a(int index, Hashtable properties, g_2 info) {
		switch (index) {
		case 0:
			info.b = "platform";
			info.f = g_2.j;
			return;
		case 1:
			info.b = "filesOnDevice";
			// Typed by ReferenceUpdateFileArray.class, since the field is a nested object.
			info.f = ReferenceUpdateFileArray.class;
			return;
				
		default:
			throw new IndexOutOfBoundsException();
		}
	}

	
	@Override
	public Object b(int index) {
		
		switch (index) {
		case 0:
			return platform;
		case 1:
			return filesOnDevice;
		}
		
		throw new IndexOutOfBoundsException();
	}

	@Override
	public int c() {
		
		return 2;
	}

	@Override
	public void a(int index, Object value) {
		
		switch (index) {
		case 0:
			// Any non-null value is stored through toString; null clears platform.
			platform = value != null? value.toString() : null;
			break;
		case 1:
			// Only a ReferenceUpdateFileArray or null is accepted; other types fail the cast.
			filesOnDevice = value != null? (ReferenceUpdateFileArray)value: null;
			break;
		default:
			throw new IndexOutOfBoundsException();				
		}
	}
}
