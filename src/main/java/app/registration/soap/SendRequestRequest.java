/*
 * Request body for the SendRequest operation, carrying a single TaskMessage. The serializer reads
 * it through the indexed property methods. getPropertyCount gives 1, and position 0 maps to the
 * "message" element in getPropertyInfo, getProperty and setProperty. Any other position throws
 * IndexOutOfBoundsException.
 */
package app.registration.soap;

import app.services.trust.ServiceRequest;
import app.taskqueue.soap.TaskMessage;

import org.ksoap2.serialization.PropertyInfo;

import java.util.Hashtable;

public class SendRequestRequest extends ServiceRequest {
    public static final String NAME="SendRequest";

    public SendRequestRequest() {
        super(NAME);
    }

    public TaskMessage message;

    @Override
    public void getPropertyInfo(int position,Hashtable t,PropertyInfo info) {
        switch (position) {
            case 0:
                info.name="message";
                info.type=TaskMessage.class;
                break;

            default:
                throw new IndexOutOfBoundsException();
        }
    }

    @Override
    public Object getProperty(int position) {
        switch(position) {
            case 0:
                return message;

            default:
                throw new IndexOutOfBoundsException();
        }
    }

    @Override
    public void setProperty(int position, Object value) {
        switch(position) {
            case 0:
                // Null clears the field; a value that is not a TaskMessage throws
                // ClassCastException.
                message=(value==null)?null:(TaskMessage)value;
                break;

            default:
                throw new IndexOutOfBoundsException();
        }
    }

    @Override
    public int getPropertyCount() {
        return 1;
    }
}
