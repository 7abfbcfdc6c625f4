/*
 * Builds the GetUserMessages call, which asks for full messages by id. fetchMessages turns a list
 * of UUIDs into messageIds with GuidArray.fromGuids, and the serializer reads the array back
 * through getProperty and getPropertyInfo at index 0.
 */
package app.messaging2;

import app.services.trust.CollectionSerializer;
import app.services.trust.GuidArray;
import app.services.trust.ServiceRequest;
import org.ksoap2.serialization.PropertyInfo;

import java.util.Hashtable;

public class GetUserMessagesRequest extends ServiceRequest {
    public static final String soapAction = "http://schemas.vendor.example/2009/01/Mobile" + "/IMessagingService/" + "GetUserMessages";

    public GetUserMessagesRequest() {
        super("http://schemas.vendor.example/2009/01/Mobile", "GetUserMessages");
    }

    public GuidArray messageIds;

    /**
     * Uses the same element namespace, element name, arrays namespace and item name that
     * fetchMessages passes to GuidArray.fromGuids. These values are matched, so a change on one
     * side needs the same change on the other; the element namespace also differs from the one in
     * AcknowledgeMessagesRequest.
     */
    public CollectionSerializer messageIdsInfo = new CollectionSerializer("http://tempuri.org/", "messageIds", "http://schemas.microsoft.com/2003/10/Serialization/Arrays", "guid");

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
