/*
 * Empty response to an acknowledgement: it declares zero properties, and every indexed accessor
 * throws IndexOutOfBoundsException.
 */
package app.sync.notification;

import app.services.trust.ComplexRequest;

import org.ksoap2.serialization.PropertyInfo;

import java.util.Hashtable;

public class AcknowledgeNotificationResponse extends ComplexRequest {
	
	public AcknowledgeNotificationResponse() {
		super("AcknowledgeNotificationResponse");
	}
	
	@Override
	public void getPropertyInfo ( int index, Hashtable properties, PropertyInfo info) {
		throw new IndexOutOfBoundsException();
	}
	
	@Override
	public Object getProperty(int index) {
		throw new IndexOutOfBoundsException();
	}
	
	@Override
	public void setProperty (int index, Object object) {
		throw new IndexOutOfBoundsException();
	}
	
	@Override
	public int getPropertyCount() {
		// With a count of 0 no index is in range, which is why each accessor throws.
		return 0;
	}
}
