package app.sync.notification;

import app.services.trust.ServiceRequest;

import h.d.a.c.g_2;

import java.util.Hashtable;

public class RegisterExternalNotificationClient extends ServiceRequest {
	
	public String clientType = "Android";
	
	public String clientId = "";
	
	public RegisterExternalNotificationClient() {
		super("RegisterExternalNotificationClient");
	}

	@Override
	public void a(int index, Hashtable properties,
			g_2 info) {
		
		switch (index) {
		case 0:
			info.b = "clientType";
			info.f = g_2.j;
			break;
		case 1:
			// The wire name is clientID with a capital ID, unlike the field. Changing the case
			// changes the element name sent.
			info.b = "clientID";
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
			return clientType;
		case 1:
			return clientId;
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
			// Null is stored as an empty string, so b never returns null for either index.
			clientType = value != null? (String)value : "";
			break;
		case 1:
			clientId = value != null? (String)value : "";
			break;
		default:
			throw new IndexOutOfBoundsException();				
		}
	}
}
