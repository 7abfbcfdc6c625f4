package app.referencedata;

import app.services.trust.ServiceRequest;

import h.d.a.c.g_2;

import java.util.Hashtable;

public class GetItemRequest extends ServiceRequest {

	public String resourceFileName;
	
	public GetItemRequest() {
		// Only index 0 is valid; the file name is the single field sent.
		super("GetItem");
	}

	@Override
	public void a(int index, Hashtable properties,
			g_2 info) {

		switch (index) {
		case 0:
			info.b = "resourceFileName";
			info.f = g_2.j;
			break;
		default:
			throw new IndexOutOfBoundsException();
		}
	}
	
	@Override
	public Object b(int index) {
		
		switch (index) {
		case 0:
			return resourceFileName;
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
			// Any non-null value is kept through toString, so non-string values are accepted. Null
			// stays null.
			resourceFileName = value != null? value.toString(): null;
			break;
		default:
			throw new IndexOutOfBoundsException();				
		}
	}
}
