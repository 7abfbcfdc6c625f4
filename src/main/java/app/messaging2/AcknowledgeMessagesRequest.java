/*
 * Builds the body of an AcknowledgeMessages SOAP call that carries one array of message ids. The
 * serializer reaches that array only through index 0, so getProperty, setProperty, getPropertyInfo
 * and getPropertyCount must all agree on a single property.
 */
package app.messaging2;

import app.services.trust.CollectionSerializer;
import app.services.trust.GuidArray;
import app.services.trust.ServiceRequest;
import org.ksoap2.serialization.PropertyInfo;

import java.util.Hashtable;

public class AcknowledgeMessagesRequest extends ServiceRequest {
    /**
     * SOAP action value, built from the request namespace, the service contract segment and the
     * operation name; the other request classes in this package follow the same pattern.
     */
    public static final String soapAction = "http://schemas.vendor.example/2009/01/Mobile" + "/IMessagingService/" + "AcknowledgeMessages";

    public AcknowledgeMessagesRequest() {
        super("http://schemas.vendor.example/2009/01/Mobile", "AcknowledgeMessages");
    }

    public GuidArray messageIds;

    /**
     * Passed as the PropertyInfo type in place of a class. It describes the array as an outer
     * messageIds element whose entries are guid elements in a separate arrays namespace.
     */
    public CollectionSerializer messageIdsInfo = new CollectionSerializer("http://schemas.vendor.example/2009/01/Mobile", "messageIds", "http://schemas.microsoft.com/2003/10/Serialization/Arrays", "guid");

    @Override
    public Object getProperty(int index) {
        switch (index) {
            case 0:
                return messageIds;

            default:
                throw new IndexOutOfBoundsException();
        }
    }

    @Override
    public void setProperty(int index, Object value) {
        switch (index) {
            case 0:
                messageIds = (GuidArray) value;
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
                info.name = "messageIds";
                info.type = messageIdsInfo;
                break;

            default:
                throw new IndexOutOfBoundsException();
        }
    }
}
