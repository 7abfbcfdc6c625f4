/*
 * Builds the MarkMessageAsDeleted call, which carries one message id. The id is held as a UUID and
 * converted to and from text at the property boundary, because getPropertyInfo declares it as a
 * string.
 */
package app.messaging2;

import app.signature.Uuids;
import app.services.trust.ServiceRequest;
import org.ksoap2.serialization.PropertyInfo;

import java.util.Hashtable;
import java.util.UUID;

public class MarkMessageAsDeletedRequest extends ServiceRequest {
    public static final String soapAction = "http://schemas.vendor.example/2009/01/Mobile" + "/IMessagingService/" + "MarkMessageAsDeleted";

    public MarkMessageAsDeletedRequest() {
        super("http://schemas.vendor.example/2009/01/Mobile", "MarkMessageAsDeleted");
    }

    /**
     * Must be non-null when the request is serialized, because getProperty calls toString on it.
     */
    public UUID id;

    @Override
    public Object getProperty(int index) {
        switch (index) {
            case 0:
                // Writes the standard 36-character form: hex digit groups of 8, 4, 4, 4 and 12
                // joined by hyphens.
                return id.toString();

            default:
                throw new IndexOutOfBoundsException();
        }
    }

    @Override
    public void setProperty(int index, Object value) {
        switch (index) {
            case 0:
                // Null becomes Uuids.EMPTY rather than null. Any other value must be a
                // UUID string, or fromString throws IllegalArgumentException.
                id = value == null ? Uuids.EMPTY : UUID.fromString((String) value);
                return;

            default:
                throw new IndexOutOfBoundsException();
        }
    }

    @Override
    public int getPropertyCount() {
        return 1;
    }

    @Override
    public void getPropertyInfo(int index, @SuppressWarnings("rawtypes") Hashtable properties, PropertyInfo info) {
        switch (index) {
            case 0:
                info.name = "id";
                // STRING_CLASS matches the text that getProperty returns and setProperty parses.
                info.type = PropertyInfo.STRING_CLASS;
                break;

            default:
                throw new IndexOutOfBoundsException();
        }
    }
}
