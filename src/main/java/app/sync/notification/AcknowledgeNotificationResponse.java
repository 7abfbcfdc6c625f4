package app.sync.notification;

import app.services.trust.ComplexRequest;

import h.d.a.c.g_2;

import java.util.Hashtable;

/**
 * Has no fields. Every index accessor throws, and the count below is 0 to match.
 */
public class AcknowledgeNotificationResponse extends ComplexRequest {
	
	public AcknowledgeNotificationResponse() {
		super("AcknowledgeNotificationResponse");
	}
	
	@Override
	public void a ( int index, Hashtable properties, g_2 info) {
		throw new IndexOutOfBoundsException();
	}
	
	@Override
	public Object b(int index) {
		throw new IndexOutOfBoundsException();
	}
	
	@Override
	public void a (int index, Object object) {
		throw new IndexOutOfBoundsException();
	}
	
	@Override
	public int c() {
		return 0;
	}
}
