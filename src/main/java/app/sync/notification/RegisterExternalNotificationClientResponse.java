/*
 * Response with no content for a client registration; it reports zero properties and its indexed
 * accessors throw on any index.
 */
package app.sync.notification;

import app.services.trust.ComplexRequest;

import org.ksoap2.serialization.PropertyInfo;

import java.util.Hashtable;

public class RegisterExternalNotificationClientResponse extends ComplexRequest {
	
	public RegisterExternalNotificationClientResponse() {
		super("RegisterExternalNotificationClientResponse");
	}

	@Override
	public void getPropertyInfo(int index, Hashtable properties, PropertyInfo info) {
		throw new IndexOutOfBoundsException();
	}

	@Override
	public Object getProperty(int index) {
		throw new IndexOutOfBoundsException();
	}

	@Override
	public void setProperty(int index, Object value) {
		throw new IndexOutOfBoundsException();
	}

	@Override
	public int getPropertyCount() {
		// Zero properties means there is no valid index, so each accessor throws
		// IndexOutOfBoundsException.
		return 0;
	}
}
