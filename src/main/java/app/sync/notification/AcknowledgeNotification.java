/*
 * Request acknowledging one notification by id, sent as a single string property at index 0.
 */
package app.sync.notification;

import app.util.AppFiles;

import app.signature.Uuids;
import app.services.trust.ServiceRequest;

import org.ksoap2.serialization.PropertyInfo;

import java.util.Hashtable;
import java.util.UUID;

public class AcknowledgeNotification extends ServiceRequest {
	
	/**
	 * Starts as Uuids.EMPTY rather than null, so a request built without an id still has a value
	 * to send.
	 */
	public UUID notificationId = Uuids.EMPTY;
	
	public AcknowledgeNotification() {
		super("AcknowledgeNotification");
	}
	
	@Override
	public void getPropertyInfo ( int index, Hashtable properties, PropertyInfo info) {
		switch (index) {
		case 0:
			info.name = "notificationId";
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
			// A null id is replaced by Uuids.EMPTY, so the value sent is always UUID text.
			return (notificationId == null ? Uuids.EMPTY : notificationId).toString();
		}
		
		throw new IndexOutOfBoundsException();
	}
	
	@Override
	public void setProperty (int index, Object object) {
		switch(index) {
		case 0:
			String tmpValue = (String) object;
			// Null or empty text maps to Uuids.EMPTY; malformed text makes UUID.fromString throw
			// IllegalArgumentException.
			notificationId = AppFiles.isNullOrEmpty(tmpValue) ? Uuids.EMPTY : UUID.fromString(tmpValue);
			return;
		}
		throw new IndexOutOfBoundsException();
	}
	
	@Override
	public int getPropertyCount() {
		return 1;
	}
}
