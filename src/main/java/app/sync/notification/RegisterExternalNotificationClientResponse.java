package app.sync.notification;

import app.services.trust.ComplexRequest;

import h.d.a.c.g_2;

import java.util.Hashtable;

/**
 * Has no fields. Every index accessor throws IndexOutOfBoundsException and the count is 0, so no
 * index is valid.
 */
public class RegisterExternalNotificationClientResponse extends ComplexRequest {
	
	public RegisterExternalNotificationClientResponse() {
		super("RegisterExternalNotificationClientResponse");
	}

	@Override
	public void a(int index, Hashtable properties, g_2 info) {
		throw new IndexOutOfBoundsException();
	}

	@Override
	public Object b(int index) {
		throw new IndexOutOfBoundsException();
	}

	@Override
	public void a(int index, Object value) {
		throw new IndexOutOfBoundsException();
	}

	@Override
	public int c() {
		return 0;
	}
}
