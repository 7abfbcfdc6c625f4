/*
 * Pairs a message id with its status, the unit that the status-update call both sends and
 * receives. Both fields cross the wire as text: the UUID in its hyphenated form and the status as
 * its enum constant name, converted in getProperty and setProperty.
 */
package app.messaging2;

import app.services.trust.SoapComplexType;
import org.ksoap2.serialization.PropertyInfo;

import java.util.Hashtable;
import java.util.UUID;

public class UserMessageStatus extends SoapComplexType {
    public UserMessageStatus() {
        super("UserMessageStatus");
    }

    public UUID id;

    public MessageStatus status;

    @Override
    public Object getProperty(int index) {
        switch (index) {
            case 0:
                // Both id and status must be set before serialization, because toString and name()
                // are called on them.
                return id.toString();
            case 1:
                return status.name();

            default:
                throw new IndexOutOfBoundsException();
        }
    }

    @Override
    public void setProperty(int index, Object value) {
        switch (index) {
            case 0:
                id = UUID.fromString((String) value);
                return;
            case 1:
                // An unknown name throws IllegalArgumentException and a null throws
                // NullPointerException.
                status = MessageStatus.valueOf((String) value);
                return;

            default:
                throw new IndexOutOfBoundsException();
        }
    }

    @Override
    public int getPropertyCount() {
        return 2;
    }

    @Override
    public void getPropertyInfo(int index, @SuppressWarnings("rawtypes") Hashtable properties, PropertyInfo info) {
        switch (index) {
            case 0:
                info.name = "Id";
                info.type = PropertyInfo.STRING_CLASS;
                break;
            case 1:
                info.name = "Status";
                info.type = PropertyInfo.STRING_CLASS;
                break;

            default:
                throw new IndexOutOfBoundsException();
        }
    }
}
