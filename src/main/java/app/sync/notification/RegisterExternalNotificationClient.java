/*
 * Request registering a client for external notifications, sending a client type that defaults to
 * Android and a client id, as properties 0 and 1.
 */
package app.sync.notification;

import app.services.trust.ServiceRequest;

import org.ksoap2.serialization.PropertyInfo;

import java.util.Hashtable;

public class RegisterExternalNotificationClient extends ServiceRequest {
	
	public String clientType = "Android";
	
	public String clientId = "";
	
	public RegisterExternalNotificationClient() {
		super("RegisterExternalNotificationClient");
	}

	@Override
	public void getPropertyInfo(int index, Hashtable properties,
			PropertyInfo info) {
		
		switch (index) {
		case 0:
			info.name = "clientType";
			info.type = PropertyInfo.STRING_CLASS;
			break;
		case 1:
			// The wire name is clientID with a capital D, unlike the field clientId.
			info.name = "clientID";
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
			return clientType;
		case 1:
			return clientId;
		}
		
		throw new IndexOutOfBoundsException();
	}

	@Override
	public int getPropertyCount() {
		
		return 2;
	}

	@Override
	public void setProperty(int index, Object value) {
		
		switch (index) {
		case 0:
			// Null becomes an empty string rather than null, for both fields; other values must be
			// String or the cast throws.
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
