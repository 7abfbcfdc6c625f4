/*
 * Complex type describing one notification by id, type and user name. The wire order is 0 Id, 1
 * Type, 2 UserName, which differs from the field declaration order, so all accessors must agree on
 * index rather than on field position.
 */
package app.sync.notification;

import app.util.AppFiles;

import app.signature.Uuids;
import app.services.trust.SoapComplexType;

import org.ksoap2.serialization.PropertyInfo;

import java.util.Hashtable;
import java.util.UUID;

public class NotificationInfo extends SoapComplexType {
	
	public UUID id;
	
	public String userName;

	public String type;
	
	public NotificationInfo() {
		super("NotificationInfo");
	}
	
	@Override
	public void getPropertyInfo ( int index, Hashtable properties, PropertyInfo info) {
		switch (index) {
		case 0:
			info.name = "Id";
			info.type = PropertyInfo.STRING_CLASS;
			break;
		case 1:
			info.name = "Type";
			info.type = PropertyInfo.STRING_CLASS;
			break;
		case 2:
			info.name = "UserName";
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
			return id;
		case 1:
			return type;
		case 2:
			return userName;
		}
		
		throw new IndexOutOfBoundsException();
	}
	
	@Override
	public void setProperty (int index, Object object) {
		switch(index) {
		case 0:
			String tmpId = (String) object;
			// Null or empty text becomes Uuids.EMPTY, so id is non-null after any successful set;
			// malformed text throws IllegalArgumentException.
			id = AppFiles.isNullOrEmpty(tmpId) ? Uuids.EMPTY : UUID.fromString(tmpId);
			return;
		case 1:
			// Casts directly, so null stays null and a non-String value throws ClassCastException.
			type = (String) object;
			return;
		case 2:
			userName = (String) object;
			return;
		}
		throw new IndexOutOfBoundsException();
	}
	
	@Override
	public int getPropertyCount() {
		return 3;
	}
}
